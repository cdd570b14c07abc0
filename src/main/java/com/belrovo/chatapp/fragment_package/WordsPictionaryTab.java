/*
 * Shows a list of emoji-and-word entries read from the Firebase Realtime Database node
 * words/<companyid>/pictionary, and lets the user add or delete entries. Each add or delete first
 * posts a request through GlobalClass on an AsyncTask. Firebase is written or cleared only when
 * the reply is not the connection-failure message. getPictionary reads the node once and keeps
 * entries whose delete flag is "false"; pictionarySort then orders them, installs a new adapter
 * and stops the refresh spinner. The options menu builds a PDF report from the loaded list and
 * opens it in a viewer.
 */
package com.belrovo.chatapp.fragment_package;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belrovo.chatapp.R;
import com.belrovo.chatapp.getset_package.PictionaryGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * The lint check is suppressed because Words passes the activity through a second constructor
 * besides the no-argument one that lint expects fragments to have.
 */
@SuppressLint("ValidFragment")
public class WordsPictionaryTab extends Fragment {

    private View view;
    /**
     * selectEmojiEditText receives the emoji picked through the emoji keyboard, while
     * pictionaryEditText holds the word typed beside it.
     */
    private EmojiconEditText pictionaryEditText,selectEmojiEditText;
    private AppCompatImageButton emojImaggeButton;
    private AppCompatImageView addPictionaryImageView;
    /**
     * Holds the loaded, non-deleted entries in sorted order. Each read replaces it with a new
     * list, and the add handler's duplicate check looks only at it, so the check reflects the last
     * load rather than the live database.
     */
    private ArrayList<PictionaryGetSet>pictionaryArrayList=new ArrayList<>();
    private RecyclerView pictionaryRecyclerView;
    /**
     * Assigned in onCreateView, so getPictionary and both AsyncTasks rely on onCreateView having
     * run first.
     */
    private DatabaseReference WordsDB;
    private EmojIconActions emojIconActions;
    private SharedPreferenceClass sharedPreferenceClass;
    private GPSTracker gpsTracker;
    private GlobalClass globalClass;
    private PdfGlobalClass pdfGlobalClass;
    private SwipeRefreshLayout pictionarySwipeRefreshLayout;
    /**
     * Used for the result toasts in onPostExecute. The one-argument constructor sets it, and
     * onCreate overwrites it with getActivity().
     */
    private android.app.Activity activity;

    /**
     * Keeps the activity handed in by the caller until onCreate replaces it with the attached one.
     */
    public WordsPictionaryTab(android.app.Activity activity) {
        this.activity=activity;
    }

    /**
     * The framework re-creates the tab through this constructor; onCreate then takes the activity.
     */
    public WordsPictionaryTab() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_words_pictionary_tab,container,false);
        sharedPreferenceClass=new SharedPreferenceClass(getContext());
        globalClass=new GlobalClass(getContext());
        gpsTracker=new GPSTracker(getContext());
        pdfGlobalClass=new PdfGlobalClass(getContext());
        // The value stored under "companyid" in shared preferences is a path segment, so entries
        // are read and written per company.
        WordsDB=FirebaseDatabase.getInstance().getReference().child("words").child(sharedPreferenceClass.get("companyid")).child("pictionary");

        emojImaggeButton=view.findViewById(R.id.emojImaggeButton);
        selectEmojiEditText=view.findViewById(R.id.selectEmojiEditText);
        pictionaryEditText=view.findViewById(R.id.pictionaryEditText);
        addPictionaryImageView=view.findViewById(R.id.addPictionaryImageView);
        pictionaryRecyclerView=view.findViewById(R.id.pictionaryRecyclerView);
        // A vertical LinearLayoutManager must be set before pictionarySort attaches an adapter, or
        // the list would not lay out.
        pictionaryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pictionarySwipeRefreshLayout=view.findViewById(R.id.pictionarySwipeRefreshLayout);

        // Links the emoji button to selectEmojiEditText inside pictionaryLinearLayout. setIconsIds
        // sets the two drawables the button toggles between, keyboard and smiley.
        emojIconActions=new EmojIconActions(getActivity(),view.findViewById(R.id.pictionaryLinearLayout),selectEmojiEditText,emojImaggeButton);
        emojIconActions.setIconsIds(R.drawable.ic_action_keyboard,R.drawable.smiley);
        emojIconActions.ShowEmojIcon();
        // Keyboard open and close events are received but nothing is done with them.
        emojIconActions.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {

            }

            @Override
            public void onKeyboardClose() {

            }
        });
        // First load. It must come after the swipe layout is found, because getPictionary calls
        // setRefreshing on it straight away.
        getPictionary();
        addPictionaryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String word=pictionaryEditText.getText().toString().trim();
                // The emoji field is checked before the word. When both are empty, only the emoji
                // field shows the error and takes focus.
                if(selectEmojiEditText.getText().toString().trim().equalsIgnoreCase("")){
                    selectEmojiEditText.setError("Require");
                    selectEmojiEditText.requestFocus();
                }else if(word.equalsIgnoreCase("")){
                    pictionaryEditText.setError("Require");
                    pictionaryEditText.requestFocus();
                }else{
                    // The duplicate check is case-insensitive against the loaded list, so "Apple"
                    // is rejected when "apple" exists. An empty list never matches, and the loop
                    // runs to the end even after a hit.
                    boolean DataExistsFlag=false;
                    for(int i=0;i<pictionaryArrayList.size();i++){
                        if(pictionaryArrayList.get(i).getMessage().equalsIgnoreCase(word)){
                            DataExistsFlag=true;
                        }
                    }
                    if(DataExistsFlag){
                        Toast.makeText(getActivity(),"Already Exists! ",Toast.LENGTH_SHORT).show();
                    }else {
                        // The new entry combines the stored username, the untrimmed emoji text,
                        // the trimmed word, GPSTracker's location, the current time as text and
                        // the flag "false". That flag value is what getPictionary requires to list
                        // an entry.
                        final PictionaryGetSet pictionaryGetSet = new PictionaryGetSet(sharedPreferenceClass.get("username"), selectEmojiEditText.getText().toString(), word, gpsTracker.getLatLong(), String.valueOf(Calendar.getInstance().getTime()), "false");
                        new AsyncTask() {
                            private String result = "";
                            private ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                // The dialog cannot be cancelled, so it blocks input until
                                // onPostExecute dismisses it.
                                progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
                            }

                            @Override
                            protected Object doInBackground(Object[] params) {
                                // postPictionaryToServer builds the request with the label "Add
                                // Pictionary", and postServer runs it off the UI thread and
                                // returns the reply string shown later.
                                result = globalClass.postServer(globalClass.postPictionaryToServer(pictionaryGetSet, "Add Pictionary"));
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                progressDialog.dismiss();
                                // Only the exact connection-failure text, compared
                                // case-insensitively, counts as failure. Any other reply leads to
                                // the Firebase write.
                                if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                    // push() creates a unique child key. getPictionary later
                                    // stores that key on the entry so the delete path can find the
                                    // node.
                                    WordsDB.push().setValue(pictionaryGetSet);
                                    // Reloading places the new entry in its sorted position
                                    // instead of appending it to the current adapter.
                                    getPictionary();
                                    pictionaryEditText.setText(null);
                                    selectEmojiEditText.setText(null);
                                }
                                // The server's reply is shown whether or not the write happened.
                                Toast.makeText(activity,result, Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }
                }
            }
        });
        // Pull-to-refresh repeats the same single read, which is how entries changed elsewhere
        // become visible.
        pictionarySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPictionary();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is taken again here so that a tab re-created through the empty constructor
        // still has one for its toasts.
        activity=getActivity();
        // Without this, onCreateOptionsMenu would not be called and the report item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_lookups_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up button is consumed here without any action, so the event does not reach
                // the superclass.
                return true;
            case R.id.report:
                try {
                // Creates an instance of PdfGlobalClass's inner GeneratePDFReports with the
                // content from pdfPictionary for the loaded list, the title "Pictionary" and 3.
                pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfPictionary(pictionaryArrayList),"Pictionary", 3);
                // The viewer is pointed at <external
                // storage>/<companyid>/<username>_Pictionary.pdf, built from the same preference
                // values.
                File file = new File(Environment.getExternalStorageDirectory()+"/"+sharedPreferenceClass.get("companyid")+"/"+sharedPreferenceClass.get("username")+"_Pictionary.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),"application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // A chooser lets the user pick the PDF app. If no activity handles the intent, the
                // exception is swallowed and the item still counts as handled.
                startActivity(Intent.createChooser(intent, "Open File"));
                } catch (ActivityNotFoundException e) {
                } return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns the spinner on, reads the node once, filters and keys each entry, and hands the list
     * to pictionarySort, which renders it and turns the spinner off.
     */
    private void getPictionary(){
        pictionarySwipeRefreshLayout.setRefreshing(true);
        // A single-value listener fires once and then detaches, so later remote changes need a
        // refresh or another add to show up.
        WordsDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list is built each time, so an adapter created earlier keeps the list it
                // was given.
                pictionaryArrayList=new ArrayList<>();
                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    PictionaryGetSet pictionaryGetSet=postSnapshot.getValue(PictionaryGetSet.class);
                    // The Firebase key is not part of the stored value; it is copied onto the
                    // object here so the delete path can remove the right node.
                    pictionaryGetSet.setKey(postSnapshot.getKey().toString());
                    // Entries whose flag is anything other than "false", ignoring case, are left
                    // out of the list.
                    if(pictionaryGetSet.getDeleteflag().equalsIgnoreCase("false")){
                        pictionaryArrayList.add(pictionaryGetSet);
                    }
                }
                pictionarySort(pictionaryArrayList);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Binds each entry's emoji and word to a row and owns the delete flow for that row.
     */
    private class PictionaryRecyclerView extends RecyclerView.Adapter<PictionaryRecyclerView.PictionaryViewHolder>{

        public class PictionaryViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView PictionaryExplanationTextView;
            public AppCompatImageView deletePictionaryImageView;
            public EmojiconTextView emojiImageView;
            public PictionaryViewHolder(View view) {
                super(view);
                PictionaryExplanationTextView=view.findViewById(R.id.PictionaryExplanationTextView);
                deletePictionaryImageView=view.findViewById(R.id.deletePictionaryImageView);
                emojiImageView=view.findViewById(R.id.emojiImageView);
            }
        }

        /**
         * The list object pictionarySort passes in, which is also the fragment's current list, so
         * removals here change both.
         */
        private ArrayList<PictionaryGetSet> pictionaryArrayList;
        public PictionaryRecyclerView(ArrayList<PictionaryGetSet>pictionaryArrayList){
            this.pictionaryArrayList=pictionaryArrayList;
        }

        @Override
        public int getItemCount() {
            return pictionaryArrayList.size();
        }

        @Override
        public PictionaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (new PictionaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.word_pictionary_item,parent,false)));
        }

        @Override
        public void onBindViewHolder(PictionaryViewHolder holder, final int position) {
            holder.emojiImageView.setText(pictionaryArrayList.get(position).getEmoji());
            holder.PictionaryExplanationTextView.setText(pictionaryArrayList.get(position).getMessage());
            holder.deletePictionaryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
                    // The prompt quotes the word so the user can confirm which row is being
                    // removed.
                    alertDialog.setMessage("Do you want to remove the Pictionary( "+pictionaryArrayList.get(position).getMessage() + " )?");
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(),"Canceled!",Toast.LENGTH_SHORT).show();
                        }
                    });
                    alertDialog.setPositiveButton("Yes", new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The delete request carries the entry's username, emoji and word,
                            // with a fresh location and time. It does not include the Firebase
                            // key.
                            final PictionaryGetSet pictionaryGetSet=new PictionaryGetSet(pictionaryArrayList.get(position).getUsername(),pictionaryArrayList.get(position).getEmoji(),pictionaryArrayList.get(position).getMessage(),gpsTracker.getLatLong(),String.valueOf(Calendar.getInstance().getTime()),"false");
                            new AsyncTask() {
                                private String result="";
                                private ProgressDialog progressDialog;
                                @Override
                                protected void onPreExecute() {
                                    progressDialog=ProgressDialog.show(getActivity(),"","Loading...",false,false);
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    // Same request path as adding, with the label "Delete
                                    // Pictionary".
                                    result=globalClass.postServer(globalClass.postPictionaryToServer(pictionaryGetSet,"Delete Pictionary"));
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    progressDialog.dismiss();
                                    if(!result.equalsIgnoreCase("Could not connect to the Server")){
                                        // The Firebase node is removed by the stored key, then the
                                        // local row is dropped. Both happen only after the server
                                        // reply is not the failure text.
                                        WordsDB.child(pictionaryArrayList.get(position).getKey()).getRef().removeValue();
                                        pictionaryArrayList.remove(position);
                                        // notifyItemRemoved animates the row out.
                                        // notifyItemRangeChanged rebinds the rows from that point
                                        // on, so their click listeners capture the shifted
                                        // positions. For example, after deleting row 2 of 5, the
                                        // old row 3 is rebound as position 2.
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, pictionaryArrayList.size());
                                        Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(activity,result,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }});
                    AlertDialog alert = alertDialog.create();
                    alert.setTitle("Confirmation");
                    alert.show();
                }
            });
        }
    }

    /**
     * Sorts the list in place, installs a new adapter around it, scrolls and stops the spinner.
     * All rendering after a read goes through here.
     */
    private void pictionarySort(ArrayList<PictionaryGetSet> pictionaryArrayList){
        Collections.sort(pictionaryArrayList, new Comparator<PictionaryGetSet>() {
            @Override
            public int compare(PictionaryGetSet pictionaryGetSet, PictionaryGetSet t1) {
                // Case-insensitive order by word, so "apple" sorts before "Banana" even though
                // uppercase letters come first in plain comparison.
                return pictionaryGetSet.getMessage().compareToIgnoreCase(t1.getMessage());
            }
        });
        PictionaryRecyclerView pictionaryRecyclerView1=new PictionaryRecyclerView(pictionaryArrayList);
        pictionaryRecyclerView.setAdapter(pictionaryRecyclerView1);
        // Scrolls to the last row, so after a load the list shows the end of the alphabetical
        // order.
        pictionaryRecyclerView.scrollToPosition(pictionaryRecyclerView.getAdapter().getItemCount() - 1);
        pictionarySwipeRefreshLayout.setRefreshing(false);
    }
}
