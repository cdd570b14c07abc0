/*
 * Builds the views that show one chat message, made of an optional quoted reply, the message body
 * and its attachments, plus the popups that open tables, images, audio and video when tapped.
 * messageLinearLayout is the entry point. It sends each text through getTableOrImageOrText, which
 * chooses a table card, an image card or linkified emoji text from the "html::" and "img::"
 * markers. It sends each attachment string through createFileAttachment, which chooses a file list
 * or a horizontal image strip by whether thumbnail paths are given. Taps on attachments first turn
 * Firebase Storage paths into download URLs and only then load or play anything. Every view is
 * inflated against the stored activity, and every popup is a Dialog owned by it.
 */
package com.belrovo.chatapp.global_package;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.ImageFormatGetSet;
import com.belrovo.chatapp.getset_package.ReplyMessageGetSet;
import com.belrovo.chatapp.getset_package.TableGetSet;
import com.belrovo.chatapp.others.PatternEditableBuilder;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Chat Activity popup reply,files,table
 */

public class PopupTableAndImage {
    /**
     * Host screen: views are inflated against it, dialogs and Glide requests are bound to it, and
     * intents are started through it or its application.
     */
    private Activity activity;
    private Context context;
    /**
     * Helper created from the activity in the constructor. It parses reply data and file lists,
     * gives display widths and maps file extensions to icons and categories.
     */
    private GlobalClass globalClass;

    /**
     * Pass the activity that will show the returned views, since every popup and image load
     * created later is tied to it.
     */
    public PopupTableAndImage(Activity activity) {
        this.activity = activity;
        this.globalClass = new GlobalClass(activity);
    }

    /******************************** Message Layout ***********************************/
    /** message layout in chat activity */
    public View messageLinearLayout(String message, String replyData, String filePaths, String thumpPaths) {
        // Unused sections are hidden with GONE rather than removed, so the inflated layout keeps
        // all its children and the caller gets the same structure for every message.
        View view = View.inflate(activity, R.layout.reply_and_message, null);
        LinearLayout messageLinearLayout = view.findViewById(R.id.messageLinearLayout);
        LinearLayout replyMainLinearLayout = view.findViewById(R.id.replyMainLinearLayout);
        AppCompatTextView replayUserNameTextView = view.findViewById(R.id.replayUserNameTextView);
        AppCompatTextView replayDateTextView = view.findViewById(R.id.replayDateTextView);
        LinearLayout replyMessageLinearLayout = view.findViewById(R.id.replyMessageLinearLayout);
        LinearLayout replyFilesLinearLayout = view.findViewById(R.id.replyFilesLinearLayout);
        LinearLayout normalMessageLinearLayout = view.findViewById(R.id.normalMessageLinearLayout);
        LinearLayout fileAttachmentLinearLayout = view.findViewById(R.id.fileAttachmentLinearLayout);

        // With no body, no reply and no files, the whole message block is hidden, but the view is
        // still returned so the caller can add it unconditionally. thumpPaths is not checked here.
        if(message.equalsIgnoreCase("") && replyData.equalsIgnoreCase("") && filePaths.equalsIgnoreCase("")){
            messageLinearLayout.setVisibility(View.GONE);
        }else{
            // An empty reply string skips parsing entirely. Otherwise the reply block is filled
            // from the first parsed entry only.
            if(replyData.equalsIgnoreCase("")){
                replyMainLinearLayout.setVisibility(View.GONE);
            }else{
                ArrayList<ReplyMessageGetSet> replyMessageGetSetArrayList = globalClass.splitReplyMessage(replyData);
                if(replyMessageGetSetArrayList.size() < 0){
                    replyMainLinearLayout.setVisibility(View.GONE);
                }else{
                    // A reply with an empty user name hides the whole reply block, even if that
                    // entry carries a message or files.
                    if(replyMessageGetSetArrayList.get(0).getUsername().equalsIgnoreCase("")){
                        replyMainLinearLayout.setVisibility(View.GONE);
                    }else{
                        replayUserNameTextView.setText(replyMessageGetSetArrayList.get(0).getUsername());
                        replayDateTextView.setText(replyMessageGetSetArrayList.get(0).getDate());
                        if(replyMessageGetSetArrayList.get(0).getMessage().equalsIgnoreCase("")){
                            replyMessageLinearLayout.setVisibility(View.GONE);
                        }else{
                            // The "Reply Message" type makes getTableOrImageOrText apply the reply
                            // text style instead of the normal one.
                            replyMessageLinearLayout.addView(getTableOrImageOrText(replyMessageGetSetArrayList.get(0).getMessage(), "Reply Message"));
                        }
                        if(replyMessageGetSetArrayList.get(0).getFilePaths().equalsIgnoreCase("")){
                            replyFilesLinearLayout.setVisibility(View.GONE);
                        }else{
                            // Quoted attachments go through the same file-list or image-strip
                            // choice as the message's own attachments.
                            replyFilesLinearLayout.addView(createFileAttachment(replyMessageGetSetArrayList.get(0).getFilePaths(),
                                    replyMessageGetSetArrayList.get(0).getThumpPaths()));
                        }
                    }
                }
            }

            // The body can be a table card, an image card or plain text, depending on the markers
            // it contains.
            if(message.equalsIgnoreCase("")){
                normalMessageLinearLayout.setVisibility(View.GONE);
            }else{
                normalMessageLinearLayout.addView(getTableOrImageOrText(message, "Normal Message"));
            }
            if(filePaths.equalsIgnoreCase("")){
                fileAttachmentLinearLayout.setVisibility(View.GONE);
            }else{
                // Thumbnail paths decide the layout: empty gives a file list, non-empty gives an
                // image strip.
                fileAttachmentLinearLayout.addView(createFileAttachment(filePaths, thumpPaths));
            }
        }


        return view;
    }



    /** split reply message using functions */
    private String[] splitReplyMessage(String message){
        // Splits a reply string on "~`~" into exactly three parts, or returns three empty strings.
        // "Ann~`~10:30~`~hi" gives [Ann, 10:30, hi]. "a~`~b" gives two parts and so falls back to
        // the empties. String.split drops trailing empty parts, so "Ann~`~10:30~`~" also yields
        // two parts and falls back.
        String[] messageArray = null;
        boolean checkException = true;
        if(message.contains("~`~")){
            checkException = false;
            messageArray = new String[message.split("~`~").length];
            messageArray = message.split("~`~");
            if(messageArray.length != 3){
                checkException = true;
            }
        }
        if(checkException){
            return new String[]{"", "", ""};
        }else{
            return messageArray;
        }
    }


    /******************************** Table and Image ***********************************/
    /** return view table or image or text */
    private View getTableOrImageOrText(String message, String typeMessage) {
        // The markers are found with contains, so they may appear anywhere in the text, and
        // "html::" is checked before "img::". The expected forms are "html::Title::cells" and
        // "img::Title::url". For "html::Sales::Name~Age~~Ann~30", split("::") gives [html, Sales,
        // Name~Age~~Ann~30], which is three parts. Any extra "::" inside the data makes more parts
        // and shows the format error instead.
        View view;
        if(message.contains("html::")){
            String[] messageArray = message.split("::");
            view = View.inflate(activity, R.layout.chat_table, null);
            LinearLayout chatTableLinearLayout = view.findViewById(R.id.chatTableLinearLayout);
            AppCompatTextView tableTitleTextView = view.findViewById(R.id.tableTitleTextView);
            // The title is shown whenever there are at least two parts, even when the card then
            // shows the format error.
            tableTitleTextView.setText(messageArray.length > 1 ? messageArray[1] : "");
            // Only exactly three parts make the card clickable. The table itself is built on each
            // click, not when the message is drawn.
            if (messageArray.length == 3) {
                chatTableLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity, R.style.MyThemeDialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View popupView = View.inflate(activity, R.layout.table_popup, null);
                        dialog.setContentView(popupView);
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        // Copying the window's current attributes first means only the width is
                        // changed when they are written back.
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        // The width comes from globalClass.getDisplayWidth with the argument 90,
                        // and the same call sizes the image popups.
                        int width = globalClass.getDisplayWidth(activity, 90);
                        layoutParams.width = width;
                        // A transparent window background lets the popup layout's own background
                        // show as the dialog's shape.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setAttributes(layoutParams);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        LinearLayout popupTableLinearLayout = popupView.findViewById(R.id.popupTableLinearLayout);
                        AppCompatTextView popupTableTitleTextView = popupView.findViewById(R.id.popupTableTitleTextView);
                        popupTableTitleTextView.setText(messageArray[1]);
                        // messageArray[2] holds the cell text in the "~" and "~~" format that
                        // setEmptyValueToTableCells parses.
                        popupTableLinearLayout.addView(setEmptyValueToTableCells(messageArray[2]));
                    }
                });
            }else{
                // The card's inflated children are replaced by a plain error text, and no click
                // handler is set.
                chatTableLinearLayout.removeAllViews();
                View errorTextView = errorTextView("Table Format is Wrong!");
                chatTableLinearLayout.addView(errorTextView);
            }
        }else if(message.contains("img::")){
            // Declared final because the click listener captures it. The URL part is trimmed
            // before loading, so stray spaces around it do not reach Glide.
            final String[] messageArray = message.split("::");
            view = View.inflate(activity, R.layout.chat_pie_image, null);
            LinearLayout chatImageLinearLayout = view.findViewById(R.id.chatImageLinearLayout);
            AppCompatTextView imageTitleTextView = view.findViewById(R.id.imageTitleTextView);
            imageTitleTextView.setText(messageArray.length > 1 ? messageArray[1] : "");
            if (messageArray.length == 3) {
                chatImageLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupImagePopup(messageArray[1], messageArray[2].trim());
                    }
                });
            }else{
                chatImageLinearLayout.removeAllViews();
                View errorTextView = errorTextView("Image Format Wrong!");
                chatImageLinearLayout.addView(errorTextView);
            }
        }else{
            // Reply and normal text take the same path apart from the style: both get clickable
            // links and both collapse when longer than 200 characters.
            view = View.inflate(activity, R.layout.emojicon_textview_layout, null);
            EmojiconTextView emojiconTextView = view.findViewById(R.id.emojiconTextView);
            emojiconTextView.setText(message);
            if(typeMessage.equalsIgnoreCase("Normal Message")){
                linkMethod(emojiconTextView);
                if (message.length() > 200) {
                    // The first collapse shows 4 lines with a "View More" link. Later toggles
                    // switch between "...Read Less" and a 5-line "...Read More".
                    makeTextViewResizable(emojiconTextView, 4, "View More", true);
                }
            }else{
                // This style applies only to quoted text. It is set before the links are added.
                emojiconTextView.setTextAppearance(activity, R.style.ReplyTextViewStyle);
                linkMethod(emojiconTextView);
                if (message.length() > 200) {
                    makeTextViewResizable(emojiconTextView, 4, "View More", true);
                }
            }
        }

        return view;
    }


    /******************************** TextView MORE and Less ***********************************/
    private void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        // The tag is set only on the first call, so it always keeps the full original text. The
        // toggle clicks restore from it after the text has been cut.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line ends are known only after layout, so the cutting waits for the next global layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first. The setText calls below cause another layout
                // pass, which would otherwise run this again and cut the text over and over.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;
                // maxLine 0 cuts the text to its first line. No caller here passes 0.
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    // LinkMovementMethod is what lets the ClickableSpan added on the next line
                    // receive taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(tv.getText().toString(), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(tv.getText().toString(), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(tv.getText().toString(), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }


    /**
     * Makes expandText clickable inside the cut string. indexOf marks its first occurrence, so the
     * span lands there if the message itself contains the same words earlier. Without a match, the
     * text comes back plain.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String strSpanned, final TextView tv,
                                                                     final int maxLine, final String spanableText, final boolean viewMore) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (strSpanned.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Each tap restores the full text from the tag and calls makeTextViewResizable
                    // again with the opposite mode. -5 falls into its else branch and appends
                    // "...Read Less" to the full text, while 5 collapses to five lines with
                    // "...Read More".
                    if (viewMore) {
                        // Setting the same layout params requests a new layout, which fires the
                        // global layout listener just registered by makeTextViewResizable.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -5, "...Read Less", false);
                        // After any toggle the text color is black, whatever color the reply style
                        // set before.
                        tv.setTextColor(Color.BLACK);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 5, "...Read More", true);
                        tv.setTextColor(Color.BLACK);
                    }

                }
            }, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }


    /********************************Image Source Values popup***********************************/
    private void popupImagePopup(String title, String uri){
        // Shows an image from a direct URL in a dismiss-on-outside-touch dialog with a title, a
        // rotate button and pinch zoom.
        Dialog dialog = new Dialog(activity, R.style.MyThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View popupView = View.inflate(activity, R.layout.image_popup, null);
        dialog.setContentView(popupView);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        int width = globalClass.getDisplayWidth(activity, 90);
        layoutParams.width = width;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        AppCompatTextView popupImageTitleTextView = popupView.findViewById(R.id.popupImageTitleTextView);
        popupImageTitleTextView.setText(title);
        final GifImageView popupGifImageView = popupView.findViewById(R.id.popupGifImageView);
        AppCompatImageView rotateImageView = popupView.findViewById(R.id.rotateImageView);
        rotateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation adds up: each tap turns the image another 90 degrees from where it is.
                float rotateImage = popupGifImageView.getRotation() + 90;
                popupGifImageView.setRotation(rotateImage);
            }
        });
        // The PhotoView attacher gives the image view zoom and pan. update() refreshes it for the
        // view's current state.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(popupGifImageView);
        photoViewAttacher.update();

        // asBitmap decodes the image as a still bitmap even though the target is a GIF view. On
        // error the loadinggif drawable is shown.
        Glide.with(activity).load(uri)
                .asBitmap()
                .fitCenter()
                .error(R.drawable.loadinggif)
                .into(popupGifImageView);

    }

    /**
     * Lists non-image attachments, one row per Firebase Storage path, showing the file name and a
     * type icon. A tap resolves the download URL and opens the file according to its category.
     */
    private class FilesRecyclerView extends RecyclerView.Adapter<FilesRecyclerView.FilesViewHolder>{
        private ArrayList<String> stringArrayList;

        public FilesRecyclerView(ArrayList<String> stringArrayList) {
            this.stringArrayList = stringArrayList;
        }

        @Override
        public int getItemCount() {
            return stringArrayList.size();
        }

        @Override
        public FilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_files_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final FilesViewHolder holder, int position) {
            // The path goes to getReferenceFromUrl on tap. The name is everything after the last
            // "/", so ".../chat/report.pdf" gives "report.pdf" and type "pdf". A name without a
            // dot gives the whole name as its type.
            final String fireBaseFilePath = stringArrayList.get(position);
            String fileNameWithFileType = fireBaseFilePath.substring(fireBaseFilePath.lastIndexOf("/") + 1);
            // No "/" is left after the substring, so this only turns runs of backslashes into a
            // single "/".
            final String fileName = fileNameWithFileType.replaceAll("[/\\\\]+", "/");
            final String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
            holder.fileName.setText(fileName);


            // The icon starts as the type drawable. For images it is replaced by the downloaded
            // picture once the file is tapped.
            holder.attachmentImageView.setBackgroundDrawable(globalClass.getFileDrawableTypes(fileType));
            holder.fileClickLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The download URL is looked up again on every tap and is never cached in the
                    // row.
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference storageReference = storage.getReferenceFromUrl(fireBaseFilePath);
                    try {
                        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // The category string from getFileCaptionTypes chooses the action.
                                // Images are fetched into the row icon first. If that fetch
                                // throws, the error is printed and the popup still opens with the
                                // URL.
                                if(globalClass.getFileCaptionTypes(fileType).equalsIgnoreCase("Image")){
                                    try {
                                        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                                        connection.setDoInput(true);
                                        connection.connect();
                                        Bitmap bitmapImage = BitmapFactory.decodeStream(connection.getInputStream());
                                        holder.attachmentImageView.setBackgroundDrawable(null);
                                        holder.attachmentImageView.setImageBitmap(bitmapImage);
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    popupImagePopup(fileName, uri.toString());

                                }else if(globalClass.getFileCaptionTypes(fileType).equalsIgnoreCase("Video")){
                                    // Video and audio popups get the storage path, not the
                                    // download URL, because they resolve the URL themselves.
                                    videoPopup(fireBaseFilePath);
                                }else if(globalClass.getFileCaptionTypes(fileType).equalsIgnoreCase("Audio")){
                                    audioPopup(fireBaseFilePath);
                                }else{
                                    // Any other file type is handed to whichever app handles
                                    // ACTION_VIEW for its download URL.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(uri.toString()));
                                    activity.startActivity(browserIntent);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The same toast is shown for every file type whenever the URL
                                // lookup fails.
                                Toast.makeText(activity, "Sorry, Image cannot load!...", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            });
        }

        /**
         * Holds the three row views found in attachment_files_item, so the views are looked up
         * once per created row.
         */
        public class FilesViewHolder extends RecyclerView.ViewHolder{
            public AppCompatTextView fileName;
            public AppCompatImageView attachmentImageView;
            public LinearLayout fileClickLinearLayout;
            public FilesViewHolder(View itemView) {
                super(itemView);
                fileName = itemView.findViewById(R.id.filenameTextView);
                attachmentImageView = itemView.findViewById(R.id.attachmentImageView);
                fileClickLinearLayout = itemView.findViewById(R.id.fileClickLinearLayout);
            }
        }
    }

    /**
     * Shows image attachments as a horizontal strip of round thumbnails. Each item pairs a full
     * file path with a thumbnail URL, and a tap opens the full image from storage.
     */
    private class ImagesRecyclerView extends RecyclerView.Adapter<ImagesRecyclerView.ImagesViewHolder> {
        private ArrayList<ImageFormatGetSet> imageFormatArrayList;

        public ImagesRecyclerView(ArrayList<ImageFormatGetSet> imageFormatArrayList) {
            this.imageFormatArrayList = imageFormatArrayList;
        }

        @Override
        public int getItemCount() {
            return imageFormatArrayList.size();
        }

        @NonNull
        @Override
        public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_recyclerview_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ImagesViewHolder holder, int position) {
            final String singleImagePath = imageFormatArrayList.get(position).getFilePath();
            final String thumpImage = imageFormatArrayList.get(position).getThumpImage();
            // The thumbnail URL is loaded, and the custom target wraps the bitmap in a circular
            // RoundedBitmapDrawable before showing it. If loading fails, the gallery icon is
            // shown.
            Glide.with(activity)
                    .load(thumpImage)
                    .asBitmap()
                    .centerCrop()
                    .error(activity.getResources().getDrawable(R.drawable.ic_attachment_gallery))
                    .into(new BitmapImageViewTarget(holder.imageImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.imageImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // A tap passes the full storage path, not the thumbnail, so the popup loads the
            // full-size image.
            holder.imageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupImageFromFireBase(singleImagePath);
                }
            });
        }

        /**
         * Holds the single image view of chat_recyclerview_image_item.
         */
        public class ImagesViewHolder extends RecyclerView.ViewHolder{
            public AppCompatImageView imageImageView;

            public ImagesViewHolder(@NonNull View itemView) {
                super(itemView);
                imageImageView = itemView.findViewById(R.id.imageImageView);
            }
        }
    }








    /**
     * Builds a table from cells written as "Name~Age~~Ann~30~~Bob": rows split on "~~" and cells
     * on "~". That example gives rows [Name, Age], [Ann, 30] and [Bob], and Bob is padded to [Bob,
     * ""]. Without "~~" the table has a single row; only empty cells give null.
     */
    private View setEmptyValueToTableCells(String textCells){
        View view = null;
        if(!textCells.isEmpty()){
            /** Table display */
            ArrayList<TableGetSet> tableRows = new ArrayList<>();

            String[] rowsStringArray = textCells.split("~~");
            int rowsValue = 0;
            for(int i = 0; i < rowsStringArray.length; i++){
                String cellsString = rowsStringArray[i];
                // StringTokenizer skips empty tokens, so leading, trailing or repeated "~" add no
                // cells. "a~~~b" splits on "~~" into "a" and "~b", and the second row becomes [b].
                StringTokenizer tokens = new StringTokenizer(cellsString, "~");
                ArrayList<String> cellsValue = new ArrayList<>();
                while(tokens.hasMoreTokens()){
                    cellsValue.add(tokens.nextToken());
                }
                if(rowsValue < cellsValue.size()){
                    // widest row decides the column count
                    rowsValue = cellsValue.size();
                }
                // The row index is stored as a string next to its cell list.
                tableRows.add(new TableGetSet(String.valueOf(i), cellsValue));
            }

            for(int j = 0; j < tableRows.size(); j++){
                if(tableRows.get(j).getValue().size() < rowsValue){
                    // pad shorter rows with empty cells
                    ArrayList<String> stringArrayList = tableRows.get(j).getValue();
                    // The blanks are appended to the row's own list. Rows already as wide as
                    // rowsValue are left untouched, and every row ends up with rowsValue cells.
                    for(int k = tableRows.get(j).getValue().size(); k < rowsValue; k++){
                        stringArrayList.add("");
                    }
                    tableRows.set(j, new TableGetSet(String.valueOf(j), stringArrayList));
                }
            }

            view = createTableLayout(tableRows);
        }
        return view;
    }

    /**
     * Nests TableLayout inside HorizontalScrollView inside ScrollView, so wide or long tables
     * scroll both ways within a fixed-width LinearLayout from getDisplayWidth.
     */
    private View createTableLayout(ArrayList<TableGetSet> tableRows){

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(globalClass.getDisplayWidth(activity, 85), RelativeLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
        horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TableLayout tableLayout = new TableLayout(activity);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for(int row = 0; row < tableRows.size(); row++){
            TableRow tableRow = new TableRow(activity);
            tableRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tableRow.setOrientation(TableRow.HORIZONTAL);
            // After the header, rows alternate: row 1 gets TableBackground, row 2 white, row 3
            // TableBackground, and so on.
            if(row % 2 == 0){
                tableRow.setBackgroundColor(Color.WHITE);
            }else {
                tableRow.setBackgroundColor(activity.getResources().getColor(R.color.TableBackground));
            }
            // Row 0 is treated as the header. Its accent background overrides the white set just
            // above, and its text is white.
            if(row == 0){
                tableRow.setBackgroundColor(activity.getResources().getColor(R.color.accent));
            }

            for(int cell = 0; cell < tableRows.get(row).getValue().size(); cell++){
                AppCompatTextView columnTextView = new AppCompatTextView(activity);
                // The width limits are in pixels and the text size is in sp. They keep single
                // cells from collapsing or stretching without limit, and a space is appended after
                // each trimmed value.
                columnTextView.setMinWidth(100);
                columnTextView.setMaxWidth(400);
                columnTextView.setText(tableRows.get(row).getValue().get(cell).trim() + " ");
                if(row == 0){
                    columnTextView.setTextColor(Color.WHITE);
                }
                columnTextView.setTextSize(12);
                columnTextView.setPadding(15,5,15,5);
                tableRow.addView(columnTextView);
            }
            tableLayout.addView(tableRow);
        }
        horizontalScrollView.addView(tableLayout);
        scrollView.addView(horizontalScrollView);
        linearLayout.addView(scrollView);

        return linearLayout;

    }

    /** add Files recycler view */
    private View createFileAttachment(String filePaths, String thumpPaths){
        // An empty thumbnail string selects the vertical file list built from getFilesFromPath.
        // Otherwise file and thumbnail strings are paired into a horizontal image strip.
        View view;
        if(thumpPaths.equalsIgnoreCase("")){
            // Files layout
            view = View.inflate(activity, R.layout.chat_recyclerview_files, null);
            RecyclerView filesRecyclerView = view.findViewById(R.id.filesRecyclerView);
            filesRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            filesRecyclerView.setAdapter(new FilesRecyclerView(globalClass.getFilesFromPath(filePaths)));
        }else{
            // Image layout
            view = View.inflate(activity, R.layout.chat_recyclerview_images, null);
            RecyclerView imagesRecyclerView = view.findViewById(R.id.imagesRecyclerView);
            imagesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            imagesRecyclerView.setAdapter(new ImagesRecyclerView(splitImageAndThump(filePaths, thumpPaths)));

        }
        return view;
    }

    /**
     * Pairs image paths with thumbnail URLs by position. "a||b" with "ta||tb" gives (a, ta) and
     * (b, tb), and unequal counts give an empty list, so the strip shows nothing. If either string
     * lacks "||", both whole strings form a single pair.
     */
    private ArrayList<ImageFormatGetSet> splitImageAndThump(String images, String thumps){
        ArrayList<ImageFormatGetSet> imageFormatArrayList = new ArrayList<>();
        if(images.equalsIgnoreCase("") || thumps.equalsIgnoreCase("")){
            imageFormatArrayList = new ArrayList<>();
        }else{
            if(images.contains("||") && thumps.contains("||")){
                ArrayList<String> imagesArrayList, thumpsArrayList;
                imagesArrayList = splitImage(images);
                thumpsArrayList = splitImage(thumps);
                if(imagesArrayList.size() == thumpsArrayList.size()){
                    for(int i = 0; i < imagesArrayList.size(); i++){
                        imageFormatArrayList.add(new ImageFormatGetSet(imagesArrayList.get(i), thumpsArrayList.get(i)));
                    }
                }else{
                    imageFormatArrayList = new ArrayList<>();
                }
            }else{
                imageFormatArrayList.add(new ImageFormatGetSet(images , thumps));
            }
        }

        return imageFormatArrayList;
    }

    /**
     * StringTokenizer treats each character of "||" as a delimiter and skips empty pieces. Both
     * "a||b" and "a|b" give [a, b].
     */
    private ArrayList<String> splitImage(String image){
        ArrayList<String> stringArrayList = new ArrayList<>();
        StringTokenizer tokens = new StringTokenizer(image, "||");
        while(tokens.hasMoreTokens()){
            stringArrayList.add(tokens.nextToken());
        }
        return stringArrayList;
    }

    /**
     * Same popup as popupImagePopup, but it starts from a storage path. The title comes from the
     * path, and zoom and loading start only after the download URL resolves.
     */
    private void popupImageFromFireBase(final String image){
        Dialog dialog = new Dialog(activity, R.style.MyThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View popupView = View.inflate(activity, R.layout.image_popup, null);
        dialog.setContentView(popupView);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        int width = globalClass.getDisplayWidth(activity, 90);
        layoutParams.width = width;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        String fileNameWithFileType = image.substring(image.lastIndexOf("/") + 1);
        // The part after the last "/" has no slash left, so this only collapses backslash runs
        // into "/".
        final String fileName = fileNameWithFileType.replaceAll("[/\\\\]+", "/");
        AppCompatTextView popupImageTitleTextView = popupView.findViewById(R.id.popupImageTitleTextView);
        popupImageTitleTextView.setText(fileName);
        final GifImageView popupGifImageView = popupView.findViewById(R.id.popupGifImageView);
        AppCompatImageView rotateImageView = popupView.findViewById(R.id.rotateImageView);
        rotateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rotateImage = popupGifImageView.getRotation() + 90;
                popupGifImageView.setRotation(rotateImage);
            }
        });
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReferenceFromUrl(image);
        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(popupGifImageView);
                photoViewAttacher.update();
                // The loadinggif placeholder shows while the image loads, and not_found replaces
                // it if loading fails.
                Glide.with(activity)
                        .load(uri)
                        .asBitmap()
                        .fitCenter()
                        .error(R.drawable.not_found)
                        .placeholder(R.drawable.loadinggif)
                        .into(popupGifImageView);
            }
        });
    }

    /** For Audio file popup */
    private void audioPopup(String fileName){
        // A player dialog that only closes through its close button or the back key, because
        // outside touches are ignored. It streams the file once its download URL is resolved.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.audio_player_popup, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AppCompatTextView popupAudioTitleTextView = view.findViewById(R.id.popupAudioTitleTextView);
        AppCompatImageView closeImageView = view.findViewById(R.id.closeImageView);
        final AppCompatTextView start_timeTextView = view.findViewById(R.id.start_timeTextView);
        final AppCompatTextView reminder_timeTextView = view.findViewById(R.id.reminder_timeTextView);
        final AppCompatButton song_play_buttonButton = view.findViewById(R.id.song_play_buttonButton);

        final SeekBar seekbar_process_time = view.findViewById(R.id.seekbar_process_time);
        String fileNameWithFileType = fileName.substring(fileName.lastIndexOf("/") + 1);
        final String fileNameTrim = fileNameWithFileType.replaceAll("[/\\\\]+", "/");
        // The title is the text after the last "/" of the storage path.
        popupAudioTitleTextView.setText(fileNameTrim);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReferenceFromUrl(fileName);
        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                try{
                    // prepareAsync returns at once and onPrepared runs once the stream from the URL
                    // is ready. Playback loops and runs at half volume on both channels.
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(uri.toString());
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts, loops and seeks back to 0, so it runs from the
                            // beginning.
                            mediaPlayer.start();
                            mediaPlayer.setLooping(true);
                            mediaPlayer.seekTo(0);
                            mediaPlayer.setVolume(0.5f, 0.5f);
                            final int totalTime = mediaPlayer.getDuration();
                            // The seek bar range is the track length in milliseconds, so progress
                            // values map directly to seekTo positions.
                            seekbar_process_time.setMax(totalTime);

                            seekbar_process_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Only user drags seek the player. The handler's own
                                    // setProgress calls arrive with fromUser false, so they never
                                    // feed back into seekTo.
                                    if (fromUser) {
                                        mediaPlayer.seekTo(progress);
                                        seekbar_process_time.setProgress(progress);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });

                            // Handler() binds to the looper of the calling thread. onPrepared
                            // runs on the looper of the thread that made the player, the main
                            // thread here, so the labels are updated there. msg.what carries
                            // the position in milliseconds.
                            final Handler handler = new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    // Example: 65000 ms shows "1:05" elapsed, and with a 180000 ms
                                    // track the remaining label reads " _ 1:55".
                                    int mCurrentPos = msg.what;
                                    seekbar_process_time.setProgress(mCurrentPos);
                                    String elapedTime = createTimeLabel(mCurrentPos);
                                    start_timeTextView.setText(elapedTime);

                                    String remainingTime = createTimeLabel(totalTime - mCurrentPos);
                                    reminder_timeTextView.setText(" _ " + remainingTime);
                                }
                            };

                            // Polls the position every 50 ms from a background thread and hands
                            // it to the handler, since views may only be changed on the main
                            // thread. It ends with the popup, whose closing releases the player:
                            // a read that meets the released player throws IllegalStateException.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loop stops once the dialog is no longer showing. Errors
                                    // in one pass are ignored, and the next pass checks the dialog
                                    // again.
                                    while(dialog.isShowing()){
                                        try {
                                            Message msg = new Message();
                                            msg.what = mediaPlayer.getCurrentPosition();
                                            handler.sendMessage(msg);
                                            Thread.sleep(50);
                                        } catch (InterruptedException | IllegalStateException e) {

                                        }
                                    }
                                }
                            }).start();
                        }
                    });
                    mediaPlayer.prepareAsync();

                    // release the player whenever the popup goes away, including the close button
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mediaPlayer.release();
                        }
                    });

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns milliseconds into minutes and zero-padded seconds. 125000 gives 2 min and 5 s, so
     * "2:05". Minutes never roll over into hours: 3725000 gives "62:05".
     */
    public String createTimeLabel(int time) {
        String timeLabel = "";
        int min = time / 1000 / 60;
        int sec = time / 1000 % 60;
        timeLabel = min + ":";
        if (sec < 10) timeLabel += "0";
        timeLabel += sec;
        return timeLabel;
    }

    /** For Video File Popup */
    private void videoPopup(String fileUri){
        // A video dialog with a title and a close button that ignores outside touches. The
        // VideoView gets its URI only after the storage path resolves, and playback starts once
        // the view reports it is prepared.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(activity, R.layout.video_popup, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AppCompatTextView popupVideoTitleTextView = view.findViewById(R.id.popupVideoTitleTextView);
        AppCompatImageView closeImageView = view.findViewById(R.id.closeImageView);
        String fileNameWithFileType = fileUri.substring(fileUri.lastIndexOf("/") + 1);
        final String fileNameTrim = fileNameWithFileType.replaceAll("[/\\\\]+", "/");
        popupVideoTitleTextView.setText(fileNameTrim);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The VideoView is looked up through the dialog, which already holds the inflated view set
        // as its content.
        final VideoView mVideoView = (VideoView) dialog
                .findViewById(R.id.videoview);
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReferenceFromUrl(fileUri);
        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                mVideoView.setVideoURI(Uri.parse(uri.toString()));
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The media controller is built once the video size is reported. It is detached
                // from the parent it already has and added to videoViewWrapper, so its controls
                // sit inside the dialog's own layout.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        MediaController mControllerVideo = new MediaController(activity);
                        mVideoView.setMediaController(mControllerVideo);
                        mControllerVideo.setAnchorView(mVideoView);
                        ((ViewGroup) mControllerVideo.getParent()).removeView(mControllerVideo);
                        ((FrameLayout) dialog.findViewById(R.id.videoViewWrapper))
                                .addView(mControllerVideo);
                        mControllerVideo.setVisibility(View.VISIBLE);
                    }
                });
                mVideoView.start();
            }
        });
    }


    /******************************** Helpers ***********************************/
    private View errorTextView(String errorMessage){
        // A bare text view used to replace the contents of a card whose marker text has the wrong
        // number of parts.
        AppCompatTextView appCompatTextView = new AppCompatTextView(activity);
        appCompatTextView.setText(errorMessage);
        return appCompatTextView;
    }

    /** makes e-mail addresses, phone numbers and web links clickable */
    private void linkMethod(TextView emailTextView){
        // Adds three blue clickable patterns to the text: e-mail addresses open a mailto intent,
        // phone numbers open the dialer, and web links open in a browser. The intents start from
        // the application context, which needs FLAG_ACTIVITY_NEW_TASK because it is not an
        // activity.
        new PatternEditableBuilder().
                addPattern(Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                        "\\@" +
                        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                        "(" +
                        "\\." +
                        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                        ")+"), Color.BLUE, new PatternEditableBuilder.SpannableClickedListener() {
                    @Override
                    public void onSpanClicked(String text) {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.fromParts("mailto",text, null));
                        activity.getApplication().startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }).
                addPattern(Pattern.compile("(\\+[+][9][1]|[0]|[0][ ]|[+][9][1][ ]|[+][9][1]){0,1}([6-9]{1})([0-9]{9})"), Color.BLUE, new PatternEditableBuilder.SpannableClickedListener() {
                    @Override
                    public void onSpanClicked(String text) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+text));
                        activity.getApplication().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }).
                addPattern(Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                        + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                        + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)"),
                        Color.BLUE, new PatternEditableBuilder.SpannableClickedListener() {
                            @Override
                            public void onSpanClicked(String text) {
                                String temp = text.trim();
                                if(temp.contains("https://")){
                                    temp = temp.replace("https://", "");
                                }else if(temp.contains("http://")){
                                    temp = temp.replace("http://", "");
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://"+temp));
                                activity.getApplication().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        })
                .into(emailTextView);
    }



}
