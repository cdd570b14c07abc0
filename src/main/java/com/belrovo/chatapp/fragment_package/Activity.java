/*
 * Records the user's activity entries, each tagged IN, OUT or OTHERS with optional text and the
 * current GPS position, in Firebase under activity/<companyid>/<username>, and lists them live.
 * onCreateView wires the views and builds the three-tag radio row, then getMessages attaches a
 * listener that rebuilds two parallel lists from every snapshot and sets a new list adapter. Send
 * reads the flagged tag, pushes a new child and resets the tags. Long-press selection works
 * through flags in the second list for copy, delete, share and report. A per-row popup copies,
 * forwards, maps, shares or deletes one entry, and both report paths open a PDF from a fixed
 * external-storage path.
 */
package com.belrovo.chatapp.fragment_package;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daasuu.bl.BubbleLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.ForwardMessages;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.ActionGetSet;
import com.belrovo.chatapp.getset_package.ActivityGetSet;
import com.belrovo.chatapp.getset_package.MessageGetSet;
import com.belrovo.chatapp.getset_package.SelectedMessages;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment state centres on three lists: actionArrayList holds the tag choice, while
 * activityArrayList and selectedMessagesArrayList are filled from the same snapshot children, so
 * index i in both always names the same stored entry.
 */
public class Activity extends Fragment {

    private View view = null;
    private AppCompatImageView emojiImageView = null;
    private AppCompatImageView attachmentImageView = null;
    private AppCompatImageView sendImageView = null;
    private EmojIconActions emoIcon = null;
    private LinearLayout messageRootLinearLayout = null;
    private SharedPreferenceClass sharedPreferenceClass = null;
    private GlobalClass globalClass = null;
    private GPSTracker gpsTracker = null;
    private PdfGlobalClass pdfGlobalClass = null;

    /**
     * Read once in onCreateView from preferences; it is the child key under the company node for
     * writes, deletes and listener removal, and the name shown on every row.
     */
    private String username = "";

    private EmojiconEditText activityEditText = null;
    private ListView activityListView = null;
    /**
     * Points at activity/<companyid>; each user's entries sit one level deeper under their
     * username, each stored under its own push key.
     */
    private DatabaseReference ActivityDB = null;
    // The live listener on this user's entries; onDestroyView removes it.
    private ValueEventListener activityListener = null;

    /**
     * Replaced by a new list on every data change; the adapter built in that callback gets this
     * same list object, so report and copy read exactly what is on screen.
     */
    private ArrayList<ActivityGetSet> activityArrayList = null;
    /**
     * One SelectedMessages per entry, holding the selection flag that multi-choice mode toggles;
     * its getKey value is used as the child key for bulk deletes.
     */
    private ArrayList<SelectedMessages> selectedMessagesArrayList = null;

    private RecyclerView activityRecyclerView = null;
    /**
     * The three tags, each with a flag; the radio click handler leaves at most one flag true, and
     * send uses the tag whose flag is set.
     */
    private ArrayList<ActionGetSet> actionArrayList = null;
    private AppCompatTextView addressTextView = null;

    /**
     * Order matters here: the helpers and username must exist before the Firebase reference is
     * built, and the list view must be found before getMessages, whose callback sets its adapter,
     * and before multiChoiceView configures it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_activity, container, false);

        sharedPreferenceClass = new SharedPreferenceClass(getContext());
        globalClass = new GlobalClass(getContext());
        gpsTracker = new GPSTracker(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());

        username = sharedPreferenceClass.get("username");

        // get firebase database reference
        ActivityDB = FirebaseDatabase.getInstance().getReference()
                .child("activity").child(sharedPreferenceClass.get("companyid"));
        // Keeps this company's activity node cached locally and refreshed, so the listener can
        // deliver cached entries while offline.
        ActivityDB.keepSynced(true);

        messageRootLinearLayout = (LinearLayout) view.findViewById(R.id.rootLinearLayout);

        emojiImageView = (AppCompatImageView) view.findViewById(R.id.emojiImageView);
        attachmentImageView = (AppCompatImageView) view.findViewById(R.id.attachmentImageView);
        sendImageView = (AppCompatImageView) view.findViewById(R.id.sendImageView);
        activityEditText = (EmojiconEditText) view.findViewById(R.id.activityEditText);
        activityListView = (ListView) view.findViewById(R.id.activityListView);
        activityRecyclerView = (RecyclerView) view.findViewById(R.id.tagRecyclerView);
        addressTextView = (AppCompatTextView) view.findViewById(R.id.addressTextView);

        // Horizontal layout puts the three tag radio buttons in one row.
        activityRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));

        // Tags start unflagged; the adapter reads the actionArrayList field on every bind, so the
        // list must exist before the adapter is set.
        actionArrayList = loadActivity();
        activityRecyclerView.setAdapter(new ActivityRecyclerView());

        emoIcon = new EmojIconActions(getActivity(), view.findViewById(R.id.rootLinearLayout),
                activityEditText, emojiImageView);
        emoIcon.ShowEmojIcon();
        emoIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.smiley);

        // handle send button as per requirement
        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Scans every tag; if none is flagged the string stays empty and sending is
                // refused with a toast. Example: IN false, OUT true, OTHERS false gives "OUT".
                String selectedObject = "";

                for (int i = 0; i < actionArrayList.size(); i++) {

                    if (actionArrayList.get(i).isActionflag()) {

                        selectedObject = actionArrayList.get(i).getAction();
                    }
                }

                if (selectedObject.equalsIgnoreCase("")) {

                    Toast.makeText(getActivity(), "Please select Activity", Toast.LENGTH_SHORT).show();
                } else if (globalClass.isNetworkConnection()) {

                    // Reached only with a tag chosen and a network reported by GlobalClass; the
                    // typed text may be empty, since sendMessage writes it as is.
                    sendMessage(selectedObject);
                } else {

                    Toast.makeText(getActivity(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // handle attachment button as per requirement
        attachmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "Not working yet", Toast.LENGTH_SHORT).show();
            }
        });

        // getMessages registers the live listener, getCurrentAddress fills the header address
        // once, and multiChoiceView then sets up long-press selection on the same list view.
        getMessages();
        getCurrentAddress();

        multiChoiceView();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu is not invoked and the report item
        // does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener from getMessages so its callback stops setting adapters on a
        // destroyed view; both calls resolve the same username preference.
        ActivityDB.child(username).removeEventListener(activityListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the new_lookups_menu items, including the report item handled below, to the host's
        // options menu.
        inflater.inflate(R.menu.new_lookups_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed here with no action.
                return true;

            case R.id.report:

                // Builds a report over every loaded entry, then opens the PDF through a chooser;
                // if no app can handle the intent, the ActivityNotFoundException is swallowed and
                // nothing is shown.
                try {
                    // call a new constructor here...
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfActivity(activityArrayList), "My Activity",4);
                    // The viewer is pointed at this fixed path, so it shows the report only if it
                    // was saved there; company "c1" and user "u1" give <external storage>/c1/u1_My
                    // Activity.pdf.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + sharedPreferenceClass.get("username") + "_My Activity.pdf");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(Intent.createChooser(i, "Open File"));
                } catch (ActivityNotFoundException e) {

                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // get current location address
    private void getCurrentAddress() {

        // Reads the tracker's "lat,long" text once; any value other than exactly "0.0,0.0" is
        // split on the comma and geocoded, so "12.5,77.25" gives latitude 12.5 and longitude
        // 77.25.
        String currentLatLong;
        String[] latLongSet = null;
        currentLatLong = gpsTracker.getLatLong();
        if (!currentLatLong.equalsIgnoreCase("0.0,0.0")) {

            latLongSet = currentLatLong.toString().split(",");
            String address = "Address : " + globalClass.getLatitudeLongitudeAddress
                    (Double.valueOf(latLongSet[0]), Double.valueOf(latLongSet[1]));
            addressTextView.setText(address);
        } else {

            addressTextView.setText("Please check your GPS connectivity!");
        }
    }

    // this method used to handle long press of item that includes copy, delete, share and report
    private void multiChoiceView() {

        // MULTIPLE_MODAL starts an action mode on long press and reports each check change to the
        // listener below.
        activityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        activityListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int i, long l, boolean b) {

                // The mode title shows the checked count; transcript mode is turned off so the
                // list does not jump to the bottom while the user selects.
                mode.setTitle("" + activityListView.getCheckedItemCount());
                activityListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // The flag at the same index is flipped rather than set from the checked argument;
                // it stays in step with the check state because both start cleared, and
                // onDestroyActionMode clears every flag.
                selectedMessagesArrayList.get(i).setSelectItems(!selectedMessagesArrayList.get(i).isSelectItems());

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.message_operation_menu, menu);

                // Archive and locker items from the shared menu are hidden in this list.
                MenuItem archieveItem = menu.findItem(R.id.archivePopup);
                MenuItem lockerItem = menu.findItem(R.id.lockerPopup);

                archieveItem.setVisible(false);
                lockerItem.setVisible(false);

                // Forces the first size minus two items into the action bar; with six items,
                // indices 0 to 3 always show and the last two keep their menu-file setting.
                for (int i = 0; i < menu.size() - 2; i++) {
                    MenuItem Item = menu.getItem(i);
                    Item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                // Created up front but only the delete case uses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                switch (item.getItemId()) {

                    case R.id.copyMessage:

                        // Joins the messages of selected entries in list order, each preceded by a
                        // newline, so selecting "a" then "b" copies "\na\nb".
                        String messageBody = "";
                        for (int i = 0; i < activityArrayList.size(); i++) {
                            if (selectedMessagesArrayList.get(i).isSelectItems()) {

                                messageBody = messageBody + "\n" + activityArrayList.get(i).getMessage();
                            }
                        }
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", (messageBody.toString()));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Copied", Toast.LENGTH_SHORT).show();
                        mode.finish();
                        break;

                    case R.id.deleteMessage:

                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                switch (i) {

                                    case DialogInterface.BUTTON_NEGATIVE:

                                        Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                        mode.finish();
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:

                                        // On Yes, removes each selected child under this user's
                                        // node; the listener then fires with the smaller snapshot
                                        // and rebuilds both lists and the adapter. Both buttons
                                        // finish the action mode.
                                        for (int j = 0; j < selectedMessagesArrayList.size(); j++) {

                                            if (selectedMessagesArrayList.get(j).isSelectItems()) {

                                                // do method for delete messages
                                                ActivityDB.child(username)
                                                        .child(selectedMessagesArrayList.get(j).getKey())
                                                        .getRef().removeValue();
                                            }
                                        }
                                        mode.finish();
                                        break;
                                }
                            }
                        };

                        builder.setMessage("Do you  want to delete selected record(s)?")
                                .setNegativeButton("No", onClickListener)
                                .setPositiveButton("Yes", onClickListener);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("Confirmation");
                        alertDialog.show();
                        break;

                    case R.id.shareMessage:

                        // An entry with no file path and non-empty text adds "\n" plus its
                        // message; one with a path adds only the path, with no separator; one with
                        // both empty adds just "\n". Texts come first, then paths: message "a" and
                        // paths "p1", "p2" share "\nap1p2". This case leaves the action mode open.
                        String sharingMessages = "";
                        String sharingFilePaths = "";

                        for (int i = 0; i < selectedMessagesArrayList.size(); i++) {
                            if (selectedMessagesArrayList.get(i).isSelectItems()) {
                                if (selectedMessagesArrayList.get(i).getFilepath().equalsIgnoreCase("")
                                        && !(selectedMessagesArrayList.get(i).getMessage().equalsIgnoreCase(""))) {

                                    sharingMessages = sharingMessages + "\n" + selectedMessagesArrayList.get(i).getMessage().toString();
                                } else if (!(selectedMessagesArrayList.get(i).getFilepath().equalsIgnoreCase(""))) {

                                    sharingFilePaths = sharingFilePaths + selectedMessagesArrayList.get(i).getFilepath().toString();
                                } else {

                                    sharingMessages = sharingMessages + "\n" + selectedMessagesArrayList.get(i).getMessage().toString();
                                    sharingFilePaths = sharingFilePaths + selectedMessagesArrayList.get(i).getFilepath().toString();
                                }
                            }
                        }

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessages + sharingFilePaths);
                        startActivity(Intent.createChooser(shareIntent, "Share Using"));
                        break;

                    case R.id.report:

                        // Gathers only the selected entries by index and runs the same PDF flow as
                        // the options-menu report, opening the same file path.
                        ArrayList<ActivityGetSet> selectedArrayList = new ArrayList<>();
                        for (int i = 0; i < activityArrayList.size(); i++) {
                            if (selectedMessagesArrayList.get(i).isSelectItems()) {
                                selectedArrayList.add(activityArrayList.get(i));
                            }
                        }

                        try
                        {
                            // call a new constructor here...
                            pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfActivity(selectedArrayList), "My Activity",4);                            File file = new File(Environment.getExternalStorageDirectory() + "/" + sharedPreferenceClass.get("companyid") + "/" + username + "_My Activity.pdf");
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(file), "application/pdf");
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            Intent chooser =Intent.createChooser(i, "Open File");
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {

                        }
                        break;
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, by finish or by back, so the next selection starts
                // with every flag cleared.
                for (SelectedMessages selectedMessages : selectedMessagesArrayList) selectedMessages.setSelectItems(false);
            }
        });
    }

    // send message details to our server
    private void sendMessage(String selectionValue) {

        // push() makes a unique, time-ordered key on the client before anything is written, so the
        // entry lands at activity/<company>/<username>/<key>. The date is stored as the Date's
        // toString text and the location as the tracker's "lat,long" string.
        String Message = activityEditText.getText().toString().trim();

        String key = ActivityDB.child(username).push().getKey();
        ActivityGetSet activityGetSet = new ActivityGetSet(key, Message
                , String.valueOf(Calendar.getInstance().getTime()),
                selectionValue, gpsTracker.getLatLong());

        // Firebase applies the write locally first, so the listener normally shows the new entry
        // before the server confirms it.
        ActivityDB.child(username).child(key).setValue(activityGetSet);

        // Resets the tag choice by building a fresh unflagged list and a new adapter, so all radio
        // buttons redraw unchecked.
        actionArrayList = loadActivity();
        activityRecyclerView.setAdapter(new ActivityRecyclerView());

        // Clears the input after the write is issued.
        activityEditText.getText().clear();
    }

    // Get messages from server by using firebase database
    private void getMessages() {

        // The listener delivers the whole user node when registered and again after every change,
        // so each call rebuilds both lists from scratch rather than patching them.
        activityListener = ActivityDB.child(sharedPreferenceClass.get("username")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                activityArrayList = new ArrayList<>();
                selectedMessagesArrayList = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    String key = ds.getKey();
                    // The child key is set on the object so a row delete can address its node.
                    ActivityGetSet activityGetSet = ds.getValue(ActivityGetSet.class);
                    activityGetSet.setKey(key);
                    activityArrayList.add(activityGetSet);

                    // The same child is read a second time as SelectedMessages, keeping index i
                    // aligned with activityArrayList.
                    SelectedMessages selectedMessages = ds.getValue(SelectedMessages.class);
                    selectedMessagesArrayList.add(selectedMessages);
                }

                activityListView.setAdapter(new ActivityListAdapter(activityArrayList));
            }

            // A cancelled read is ignored, so the list keeps whatever it last showed.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    // show the given latlong and its address on a map in a dialog
    private void gpsLocationPopup(String gpsLocation) {

        // Text without a comma leaves both coordinates at 0.0 and the map centres there;
        // "12.5,77.25" gives 12.5 and 77.25.
        double latitude = 0.0, longitude = 0.0;
        if (gpsLocation.contains(",")) {
            String[] Coordinates = gpsLocation.split(",");
            latitude = Double.valueOf(Coordinates[0]);
            longitude = Double.valueOf(Coordinates[1]);
        }

        // Borderless dialog: params copy the current window attributes so only width and height
        // change, both taken from the GlobalClass display helpers; the background is transparent,
        // there is no dim, and a touch outside dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.SpinnerThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(View.inflate(getActivity(), R.layout.geolocation_layout, null));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = globalClass.getDisplayWidth(getActivity(), 90);
        params.height = globalClass.getDisplayHeight(getActivity(), 90);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();

        // A MapView inside a dialog gets no lifecycle forwarding, so onCreate and onResume are
        // called by hand before getMapAsync.
        MapView mapViewLocation = (MapView) dialog.findViewById(R.id.mapView);
        mapViewLocation.onCreate(null);
        mapViewLocation.onResume();

        AppCompatTextView addressTextView = (AppCompatTextView) dialog.findViewById(R.id.addressTextView);
        // The dialog's address comes from this class's Geocoder helper, not from the GlobalClass
        // one used for the rows.
        addressTextView.setText(getLatitudeLongitudeAddress(latitude, longitude));

        // location dialog close
        AppCompatImageView closeImageView = (AppCompatImageView) dialog.findViewById(R.id.closeLocationImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // initialize map
        final double finalLatitude = latitude;
        final double finalLongitude = longitude;
        mapViewLocation.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {

                LatLng currentPosition = new LatLng(finalLatitude, finalLongitude);
                // The camera animates to zoom level 10 on the parsed point, and a draggable marker
                // titled "From Message" is placed there.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 10));
                map.addMarker(new MarkerOptions()
                        .position(currentPosition)
                        .title("From Message")
                        .snippet("Long press and move the marker if needed.")
                        .draggable(true)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map))
                        .draggable(true));

                // Without either location permission the callback returns here, after the camera
                // and marker are set but before the UI settings and info window adapter.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }

                // set ui as per our requirements on map
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setCompassEnabled(false);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setZoomGesturesEnabled(true);

                // setInfoWindowAdapter on map
                if (map != null) {

                    // Returning null from getInfoWindow keeps the default frame, and Maps fills it
                    // with the getInfoContents view: the marker title and the address of the
                    // original coordinates, not of a dragged position.
                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {

                            View view = getLayoutInflater().inflate(R.layout.geolocation_address_layout, null);
                            AppCompatTextView localityTxt = (AppCompatTextView) view.findViewById(R.id.locality);
                            AppCompatTextView addressTxt = (AppCompatTextView) view.findViewById(R.id.address);

                            localityTxt.setText(marker.getTitle());
                            addressTxt.setText(getLatitudeLongitudeAddress(finalLatitude, finalLongitude));

                            return view;
                        }
                    });
                }
            }
        });
    }


    // convert latlong to real address by using geocoding
    private String getLatitudeLongitudeAddress(Double latitude, Double longitude) {

        // Takes the first address line, splits it on commas and rejoins each part with ", ", so
        // "A, B" becomes "A,  B, ". With no result it returns the apology text; if the geocoder
        // throws, for example an IOException on network failure, the trace is printed and the text
        // built so far, usually "", is returned.
        String address = "";

        try {

            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

            if (addressList != null && !addressList.isEmpty()) {
                String cityName = addressList.get(0).getAddressLine(0);
                String[] finalAddress = cityName.split(",");
                for (int i = 0; i < finalAddress.length; i++) {
                    address = address + finalAddress[i] + ", ";
                }

            } else {
                address = "Sorry, Address not Identify...";
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return address;
    }

    /**
     * Builds a new list of three unflagged tags in the fixed order IN, OUT, OTHERS; that order is
     * the order of the radio buttons.
     */
    public ArrayList<ActionGetSet> loadActivity() {
        ArrayList<ActionGetSet> action = new ArrayList<>();

        String data[] = {"IN", "OUT", "OTHERS"};

        for (int i = 0; i < data.length; i++) {
            action.add(new ActionGetSet(data[i],  false));
        }
        return action;
    }

    // =========================== RECYCLER VIEW FOR ACTION =========================
    private class ActivityRecyclerView  extends RecyclerView.Adapter<ActivityRecyclerView.ActivityViewHolder> {

        /**
         * Reads the outer actionArrayList field on every call, so replacing the field and then
         * setting a new adapter is how the choice is reset.
         */
        @Override
        public int getItemCount() {
            return actionArrayList.size();
        }

        @Override
        public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActivityViewHolder((LayoutInflater.from(parent.getContext()))
                    .inflate(R.layout.radio_button, parent, false));
        }

        @Override
        public void onBindViewHolder(final ActivityViewHolder holder, final int position) {
            holder.actionRadioButton.setText(actionArrayList.get(position).getAction());

            holder.actionRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the clicked tag and clears all others, reaching the other buttons
                    // through activityRecyclerView.getChildAt(i), which relies on child index i
                    // matching adapter position i, as it does while all three rows are laid out.
                    // With OUT checked, clicking IN leaves only IN flagged; clicking IN again
                    // leaves none, and send then shows its toast.
                    for (int i = 0; i < actionArrayList.size(); i++) {
                        if (position == i) {

                            actionArrayList.get(i).setActionflag(!(actionArrayList.get(i).isActionflag()));
                            holder.actionRadioButton.setChecked(actionArrayList.get(i).isActionflag());
                        } else {

                            AppCompatRadioButton radioButton = (AppCompatRadioButton) activityRecyclerView.getChildAt(i).findViewById(R.id.actionRadioButton);

                            actionArrayList.get(i).setActionflag(false);
                            radioButton.setChecked(actionArrayList.get(i).isActionflag());
                        }
                    }
                }
            });
        }

        /**
         * Holds the single radio button inflated from radio_button.
         */
        public class ActivityViewHolder extends RecyclerView.ViewHolder {

            public AppCompatRadioButton actionRadioButton = null;

            public ActivityViewHolder(View itemView) {
                super(itemView);

                actionRadioButton = (AppCompatRadioButton) itemView.findViewById(R.id.actionRadioButton);
            }
        }
    }

    // ================== ACTIVITY ITEM LIST ADAPTER ===========================

    private class ActivityListAdapter extends BaseAdapter {

        /**
         * Keeps the list passed in, which is the same object the fragment field held when this
         * adapter was created.
         */
        private ArrayList<ActivityGetSet> activityArrayList = null;

        public ActivityListAdapter(ArrayList<ActivityGetSet> activityArrayList) {

            this.activityArrayList = activityArrayList;
        }

        @Override
        public int getCount() {
            return activityArrayList.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public Object getItem(int position) {
            return activityArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so the adapter has no stable ids.
            return position;
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row and ignores convertView, so rows are rebuilt on every
            // scroll.
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.activity_item, null);

            AppCompatImageView profileImageView = (AppCompatImageView) rowView.findViewById(R.id.profileImageView);
            BubbleLayout bubbleLayout = (BubbleLayout) rowView.findViewById(R.id.bubbleLayout);
            AppCompatTextView nameTextView = (AppCompatTextView) rowView.findViewById(R.id.nameTextView);
            AppCompatTextView dateTextView = (AppCompatTextView) rowView.findViewById(R.id.dateTextView);
            AppCompatImageView optionImageView = (AppCompatImageView) rowView.findViewById(R.id.optionImageView);
            LinearLayout messageLinearLayout = (LinearLayout) rowView.findViewById(R.id.messageLinearLayout);
            EmojiconTextView messageEmoTextView = (EmojiconTextView) rowView.findViewById(R.id.messageTextView);
            LinearLayout addressLinearLayout = (LinearLayout) rowView.findViewById(R.id.addressLinearLayout);
            AppCompatTextView addressTextView = (AppCompatTextView) rowView.findViewById(R.id.addressTextView);

            // Row text is "ACTION : message", e.g. "IN : reached site"; the stored location is
            // split like the header's, so both parts before and after the comma must parse as
            // doubles.
            String message = activityArrayList.get(position).getMessage();
            final String messageAction = activityArrayList.get(position).getAction() + " : " + message ;

            String[] currentLatLong = activityArrayList.get(position).getLocation().split(",");
            final String address = "Address : " + globalClass.getLatitudeLongitudeAddress(Double.valueOf(currentLatLong[0]),
                    Double.valueOf(currentLatLong[1]));

            // Every row shows the current user's name, since the listener only reads this user's
            // node.
            nameTextView.setText(username);
            dateTextView.setText(globalClass.getServerDate(activityArrayList.get(position).getDate()));

            messageEmoTextView.setText(messageAction);
            addressTextView.setText(address);

            // Loads the profile image from the stored profile preference into this row's image
            // view.
            globalClass.getProfile(sharedPreferenceClass.get("profile"), username, profileImageView, position);

            optionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewOption) {

                    // The popup is themed through a ContextThemeWrapper with the PopupMenu style.
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
                    PopupMenu popupMenu = new PopupMenu(wrapper, viewOption);
                    popupMenu.getMenuInflater().inflate(R.menu.chatpage_popup_menu, popupMenu.getMenu());
                    // force the popup menu to show its icons
                    try {
                        Field[] fields = popupMenu.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popupMenu);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Hides the items this list does not use; the cases below handle copy,
                    // forward, location, share and delete.
                    Menu menu = popupMenu.getMenu();
                    menu.findItem(R.id.replyPopup).setVisible(false);
                    menu.findItem(R.id.archivePopup).setVisible(false);
                    menu.findItem(R.id.lockerPopup).setVisible(false);
                    menu.findItem(R.id.threadPopup).setVisible(false);

                    menu.findItem(R.id.reminderPopup).setVisible(false);
                    menu.findItem(R.id.reminderMePopup).setVisible(false);
                    menu.findItem(R.id.reminderAllPopup).setVisible(false);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {

                                case R.id.copyPopup:

                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies the action text and its address on two lines.
                                    ClipData clip = ClipData.newPlainText("label", messageAction + "\n" + address);
                                    clipboard.setPrimaryClip(clip);

                                    Toast.makeText(getActivity(), "Action message copied", Toast.LENGTH_SHORT).show();
                                    break;

                                case R.id.forwardPopup:

                                    // Builds a MessageGetSet carrying the action text plus
                                    // address, the current date text, the username and the current
                                    // lat-long, and hands it to ForwardMessages as the
                                    // "forwardMessageGetSet" extra.
                                    MessageGetSet messageGetSet = new MessageGetSet("null",
                                            "null", username,
                                            "", messageAction + "\n" + address,
                                            "", "", String.valueOf(Calendar.getInstance().getTime()),
                                            "", "", gpsTracker.getLatLong(), "", "", username, "",
                                            "false", "true", "false");
                                    Intent forwardIntent = new Intent(getActivity(), ForwardMessages.class);
                                    forwardIntent.putExtra("forwardMessageGetSet", messageGetSet);
                                    startActivity(forwardIntent);
                                    break;

                                case R.id.locationPopup:

                                    // Opens the map dialog for this row's stored location, not the
                                    // device's current one.
                                    gpsLocationPopup(activityArrayList.get(position).getLocation());
                                    break;

                                case R.id.sharePopup:

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    // Shares only the raw message, without the action tag or
                                    // address.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "" + activityArrayList.get(position).getMessage());
                                    startActivity(Intent.createChooser(shareIntent, "Share Using"));
                                    break;

                                case R.id.deletePopup:

                                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            switch (i) {

                                                case DialogInterface.BUTTON_NEGATIVE:

                                                    Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                                                    break;

                                                // Deletes by this row's key; the listener then
                                                // rebuilds both lists and sets a new adapter, so the
                                                // captured position always refers to the list this
                                                // row was built from.
                                                case DialogInterface.BUTTON_POSITIVE:

                                                    // do method for delete messages
                                                    ActivityDB.child(username)
                                                            .child(activityArrayList.get(position).getKey())
                                                            .getRef().removeValue();
                                                    break;
                                            }
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Do you  want to delete selected record(s)?")
                                            .setNegativeButton("No", onClickListener)
                                            .setPositiveButton("Yes", onClickListener);
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setTitle("Confirmation");
                                    alertDialog.show();
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });

            return rowView;
        }
    }
}
