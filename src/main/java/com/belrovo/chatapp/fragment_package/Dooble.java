/*
 * Provides a drawing screen with a PaintView set up from the display metrics, four pen colour
 * buttons, a clear button, and buttons that save the drawing as a JPEG on external storage or send
 * it to DoobleForward. The handlers share one piece of state: the default-preference key
 * imagePath, which holds the path of the last file storeImage wrote, or an empty string. The key
 * is emptied when the view is created, on every touch of the canvas, on clear, and right after a
 * save. A stored path therefore comes from an earlier Share whose drawing has not been touched
 * since.
 */
package com.belrovo.chatapp.fragment_package;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrovo.chatapp.DoobleForward;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;
import com.belrovo.chatapp.pait_package.PaintView;

import java.io.File;
import java.io.FileOutputStream;

public class Dooble extends Fragment {
    private View view;
    private PaintView paintView;
    private ImageView
            black_pen,
            white_pen,
            red_pen,
            blue_pen,
            clear,
            share,
            save;
    private SharedPreferenceClass sharedPreferenceClass;
    /**
     * Default app preferences; their imagePath key is read by Share and written by storeImage and
     * by each reset point.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor is reused by all handlers, and each put is followed by commit, which writes
     * synchronously, so the next getString in Share already sees the value.
     */
    private SharedPreferences.Editor editor;

    public Dooble() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dooble, container, false);

        sharedPreferenceClass = new SharedPreferenceClass(getContext());
        paintView = (PaintView) view.findViewById(R.id.paintView);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // PaintView receives the display metrics before any drawing starts.
        paintView.init(metrics);

        black_pen = (ImageView) view.findViewById(R.id.black_pen);
        white_pen = (ImageView) view.findViewById(R.id.white_pen);
        red_pen = (ImageView) view.findViewById(R.id.red_pen);
        blue_pen = (ImageView) view.findViewById(R.id.blue_pen);
        clear = (ImageView) view.findViewById(R.id.clear);
        share = (ImageView) view.findViewById(R.id.share);
        save = (ImageView) view.findViewById(R.id.save);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = sharedPreferences.edit();
        // Starts each new view with no stored file, so a path left in preferences from an earlier
        // visit is not shared for a fresh canvas.
        editor.putString("imagePath", "").commit();
        // A touch may change the drawing, so the file stored for Share no longer shows it.
        paintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editor.putString("imagePath", "").commit();
                // Returning false leaves the event unconsumed, so PaintView still gets it through
                // its own touch handling and the stroke is drawn.
                return false;
            }
        });

        //Change color to Black
        black_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each pen button passes a colour resolved from app resources to PaintView; the
                // four handlers differ only in the colour id.
                paintView.penColor(getResources().getColor(R.color.PaintColorBlack));
            }
        });

        //Change color to White
        white_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.penColor(getResources().getColor(R.color.PaintColorWhite));
            }
        });

        //Change color to Red
        red_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.penColor(getResources().getColor(R.color.PaintColorRed));
            }
        });

        //Change color to Blue
        blue_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.penColor(getResources().getColor(R.color.PaintColorBlue));
            }
        });

        //Clear Draw
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintView.clear();
                // The stored path is emptied too, since any earlier file no longer matches the
                // blank canvas.
                editor.putString("imagePath", "").commit();
            }
        });

        //Save Draw
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean saved= storeImage(paintView.getImageBitmap());
                // The key is emptied even after a successful save, so a following Share writes a
                // separate new file rather than passing on the saved one; on failure storeImage
                // has already shown its own message.
                editor.putString("imagePath", "").commit();
                if(saved){
                    Toast.makeText(getActivity(), "Image Saved", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Share Draw
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share reuses the last file that storeImage recorded. Only when no path is stored
                // does it write the current drawing first. If storeImage records nothing, because
                // the bitmap is null or the write fails, it has said so and nothing is shared.
                String pathofBmp= sharedPreferences.getString("imagePath", "");
                if(pathofBmp.equalsIgnoreCase("")){
                    if(!storeImage(paintView.getImageBitmap())) return;
                    // storeImage committed the new absolute path just before returning true, so
                    // reading the key again yields it; the empty value is only the fallback.
                    pathofBmp = sharedPreferences.getString("imagePath", pathofBmp);
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, pathofBmp);
                Uri uri = Uri.fromFile(new File(pathofBmp));

                // The intent names DoobleForward explicitly, so the ACTION_SEND type and stream
                // extra go to that activity and no chooser of other apps is shown.
                Intent intent = new Intent(getActivity(), DoobleForward.class);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    //This save and scan the image to show on the media; true once the file is written
    private boolean storeImage(Bitmap image) {
        try {
            if(image!=null){
                File mediaStorageDir;
                // Files go to <external storage>/<companyid>/Dooble, with companyid read from the
                // preference helper; mkdirs also creates any missing parent folder.
                mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/Dooble");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                // The name comes from the current time in milliseconds, so a value of 123456 gives
                // img_123456.jpg, and saves made in different milliseconds get different files.
                String imageName = String.format("img_%d.jpg", System.currentTimeMillis());
                File pictureFile = new File(mediaStorageDir, imageName);
                FileOutputStream fos = new FileOutputStream(pictureFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                //To Scan the image to show on gallery
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(pictureFile);
                mediaScannerIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScannerIntent);
                //For Share. Save the path to the preferences
                editor.putString("imagePath", pictureFile.getAbsolutePath().toString()).commit();
                return true;
            }else{
                Toast.makeText(getActivity(), "Draw something...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception from folder creation, writing or the broadcast ends here; the user
            // sees a generic message and the caller gets false, which makes Share stop.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error...", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
