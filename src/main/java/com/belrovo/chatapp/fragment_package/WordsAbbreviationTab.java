/*
 * Lists a company's abbreviations, read from Firebase under words/<companyid>/abbreviation, and
 * lets the user add and delete them. Add and delete first post the entry to a server through
 * GlobalClass in a background AsyncTask. They change Firebase only when the reply differs from the
 * connection-failure text. The list is loaded with a one-time read on view creation, on
 * swipe-to-refresh and after an add. The field abbreviationArrayList and the adapter built from it
 * share that list, which also feeds the duplicate check and the PDF report in the options menu.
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
import android.support.v7.widget.AppCompatEditText;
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
import com.belrovo.chatapp.getset_package.AbbreviationGetSet;
import com.belrovo.chatapp.global_package.GPSTracker;
import com.belrovo.chatapp.global_package.GlobalClass;
import com.belrovo.chatapp.global_package.PdfGlobalClass;
import com.belrovo.chatapp.global_package.SharedPreferenceClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lint's check for a no-argument fragment constructor is suppressed. Besides the no-argument one,
 * a second constructor takes the Activity.
 */
@SuppressLint("ValidFragment")
public class WordsAbbreviationTab extends Fragment {
    private View view;
    /**
     * Used as the Toast context after server calls; set by the first constructor, then replaced in
     * onCreate by the attached activity.
     */
    private android.app.Activity activity;
    private RecyclerView abbreviationRecyclerView;
    private AppCompatEditText abbreviationEditText, explanationEditText;
    private AppCompatImageView addAbbreviationImageView;
    /**
     * Replaced by each load; the add check and the report read whatever the last load produced.
     */
    private ArrayList<AbbreviationGetSet> abbreviationArrayList = new ArrayList<>();
    private DatabaseReference WordsDB;
    private GlobalClass globalClass;
    private SwipeRefreshLayout abbreviationRefreshLayout;
    private SharedPreferenceClass sharedPreferenceClass;
    private PdfGlobalClass pdfGlobalClass;
    private GPSTracker gpsTracker;

    public WordsAbbreviationTab(android.app.Activity activity) {
        this.activity = activity;
    }

    /**
     * The framework re-creates the tab through this constructor; onCreate then takes the activity.
     */
    public WordsAbbreviationTab() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both constructors lead here, so the field holds the attached activity whichever
        // constructor created the tab.
        activity = getActivity();
        // Without this the framework would not call onCreateOptionsMenu, and the report item would
        // not appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_lookups_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.report:
                try{
                    // The report is built from the abbreviations currently in memory under the
                    // title Abbreviation; the viewer is then pointed at <external
                    // storage>/<companyid>/<username>_Abbreviation.pdf.
                    pdfGlobalClass.new GeneratePDFReports(pdfGlobalClass.pdfAbbreviation(abbreviationArrayList),"Abbreviation",3);
                    File file = new File(Environment.getExternalStorageDirectory()+"/"+sharedPreferenceClass.get("companyid") +"/"+sharedPreferenceClass.get("username")+"_Abbreviation.pdf");
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // A chooser lets the user pick a PDF viewer; if no activity can open the file,
                    // the exception is caught and ignored, and the item still counts as handled.
                    Intent intent = Intent.createChooser(target, "Open File");
                    startActivity(intent);
                }catch(ActivityNotFoundException e){

                }
                return true;
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_words_abbreviation_tab, container, false);

        sharedPreferenceClass = new SharedPreferenceClass(getContext());
        globalClass = new GlobalClass(getContext());
        gpsTracker = new GPSTracker(getContext());
        pdfGlobalClass = new PdfGlobalClass(getContext());

        // The node path includes companyid, which is read once, here, for the lifetime of this
        // view.
        WordsDB = FirebaseDatabase.getInstance().getReference()
                .child("words")
                .child(sharedPreferenceClass.get("companyid"))
                .child("abbreviation");


        abbreviationRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.abbreviationRefreshLayout);
        abbreviationEditText = (AppCompatEditText) view.findViewById(R.id.abbreviationEditText);
        explanationEditText = (AppCompatEditText) view.findViewById(R.id.explanationEditText);
        addAbbreviationImageView = (AppCompatImageView) view.findViewById(R.id.addAbbreviationImageView);
        abbreviationRecyclerView = (RecyclerView) view.findViewById(R.id.abbreviationRecyclerView);
        abbreviationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first load runs only after the views above exist, since getAbbreviation uses the
        // refresh layout and the recycler view.
        getAbbreviation();

        addAbbreviationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explanation is trimmed before use, while the abbreviation is trimmed only
                // for the empty check and is stored as typed.
                String explanation = explanationEditText.getText().toString().trim();
                // Fields are checked in order, so only the first empty one gets the error and the
                // focus.
                if (abbreviationEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    abbreviationEditText.setError("Require");
                    abbreviationEditText.requestFocus();
                } else if (explanation.equalsIgnoreCase("")) {
                    explanationEditText.setError("Require");
                    explanationEditText.requestFocus();
                } else {
                    // An entry counts as existing when its message equals the new explanation,
                    // ignoring case; the abbreviation is not compared. An existing Laugh out loud
                    // blocks laugh out loud under any abbreviation. Only entries from the last
                    // load are checked.
                    boolean isExists_flag = false;
                    for(int i=0; i<abbreviationArrayList.size(); i++){
                        if(abbreviationArrayList.get(i).getMessage().equalsIgnoreCase(explanation)){
                            isExists_flag = true;
                        }
                    }
                    if(isExists_flag){
                        Toast.makeText(getActivity(), "Already Exists! ", Toast.LENGTH_SHORT).show();
                    }else{
                        // The new entry holds the username, abbreviation, explanation, the
                        // tracker's location string, the current time as text and the delete flag
                        // false, which the load filter needs before it lists the entry.
                        final AbbreviationGetSet abbreviationGetSet = new AbbreviationGetSet(
                                sharedPreferenceClass.get("username"),
                                abbreviationEditText.getText().toString(),
                                explanation,
                                gpsTracker.getLatLong(),
                                String.valueOf(Calendar.getInstance().getTime()),
                                "false"
                        );
                        // The raw AsyncTask shows the dialog on the UI thread, makes the blocking
                        // server call in doInBackground, and handles the reply back on the UI
                        // thread.
                        new AsyncTask() {
                            private String result = "";
                            private ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                // Neither indeterminate nor cancelable, so the dialog stays until
                                // onPostExecute dismisses it.
                                progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
                            }

                            @Override
                            protected Object doInBackground(Object[] objects) {
                                // The server's reply is kept in a field so onPostExecute can test
                                // it and show it.
                                result = globalClass.postServer(globalClass.postAbbrevationToServer(abbreviationGetSet, "Add Abbreviation"));
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                progressDialog.dismiss();
                                // Any reply other than the connection-failure text (case ignored)
                                // counts as accepted. The entry is then pushed under a new unique
                                // Firebase key, the list is reloaded and both fields are cleared.
                                // The reply is shown either way.
                                if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                    WordsDB.push().setValue(abbreviationGetSet);
                                    getAbbreviation();
                                    explanationEditText.setText(null);
                                    abbreviationEditText.setText(null);
                                }
                                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }
                }
            }
        });

        // Pulling down reloads the whole list from Firebase.
        abbreviationRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAbbreviation();
            }
        });

        return view;
    }

    //Get Data from FireBase
    private void getAbbreviation() {
        // The spinner goes on here and is turned off only in onDataChange; the node is read once,
        // not watched for later changes.
        abbreviationRefreshLayout.setRefreshing(true);
        WordsDB.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A fresh list on each load keeps reloads from duplicating rows; the previous
                // adapter keeps its own list.
                abbreviationArrayList = new ArrayList<AbbreviationGetSet>();
                for (DataSnapshot values : dataSnapshot.getChildren()) {
                    final AbbreviationGetSet abbreviationGetSet = values.getValue(AbbreviationGetSet.class);
                    // The Firebase child key is stored on the entry so a later delete can address
                    // its node.
                    abbreviationGetSet.setKey(values.getKey().toString());
                    // Only entries whose delete flag reads false, in any case, are listed; the
                    // others stay in Firebase but are hidden.
                    if(abbreviationGetSet.getDeleteflag().equalsIgnoreCase("false")){
                        abbreviationArrayList.add(abbreviationGetSet);
                    }
                }
                // The new adapter wraps the same list object as the field, so deletes made through
                // it change the field as well.
                AbbreviationRecyclerView abbreviationRecyclerView_Adapter = new AbbreviationRecyclerView(abbreviationArrayList);
                abbreviationRecyclerView.setAdapter(abbreviationRecyclerView_Adapter);
                // Scrolls to the last row, where the newest pushed entry sorts, since Firebase
                // orders push keys by creation time.
                abbreviationRecyclerView.scrollToPosition(abbreviationRecyclerView.getAdapter().getItemCount() - 1);
                abbreviationRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //RecyclerView Adapter
    private class AbbreviationRecyclerView extends RecyclerView.Adapter<AbbreviationRecyclerView.AbbreviationViewHolder> {
        /**
         * The list passed in by getAbbreviation; rows are removed from it directly on delete.
         */
        private ArrayList<AbbreviationGetSet> abbreviationArrayList;

        public AbbreviationRecyclerView(ArrayList<AbbreviationGetSet> abbreviationArrayList) {
            this.abbreviationArrayList = abbreviationArrayList;
        }

        @Override
        public int getItemCount() {
            return abbreviationArrayList.size();
        }

        @Override
        public AbbreviationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AbbreviationViewHolder abbreviationViewHolder = new AbbreviationViewHolder
                    (LayoutInflater.from(parent.getContext()).inflate(R.layout.word_abbreviation_item, parent, false));
            return abbreviationViewHolder;
        }

        @Override
        public void onBindViewHolder(AbbreviationViewHolder holder, final int position) {
            // position is captured by the click handlers below, so it has to be refreshed after a
            // removal; notifyItemRangeChanged does that.
            holder.abbreviationTextView.setText(abbreviationArrayList.get(position).getAbbreviation());
            holder.explanationTextView.setText(abbreviationArrayList.get(position).getMessage());
            //Delete Abbreviation
            holder.deleteAbbreviationImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    // The prompt quotes the explanation, not the abbreviation.
                    builder1.setMessage("Do you want to remove the Abbreviation ( " + abbreviationArrayList.get(position).getMessage() + " )?");
                    builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Toast.makeText(getActivity(), "Canceled!", Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete post sends a copy of the row with the current
                                    // location and time and the delete flag false, labelled Delete
                                    // Abbreviation below.
                                    final AbbreviationGetSet abbreviationGetSet = new AbbreviationGetSet(
                                            abbreviationArrayList.get(position).getUsername(),
                                            abbreviationArrayList.get(position).getAbbreviation(),
                                            abbreviationArrayList.get(position).getMessage(),
                                            gpsTracker.getLatLong(),
                                            String.valueOf(Calendar.getInstance().getTime()),
                                            "false"
                                    );
                                    new AsyncTask() {
                                        private String result = "";
                                        private ProgressDialog progressDialog;

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
                                        }

                                        @Override
                                        protected Object doInBackground(Object[] objects) {
                                            result = globalClass.postServer(globalClass.postAbbrevationToServer(abbreviationGetSet, "Delete Abbreviation"));
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Object o) {
                                            progressDialog.dismiss();
                                            if (!result.equalsIgnoreCase("Could not connect to the Server")) {
                                                // The Firebase node is removed by its stored key
                                                // before the row leaves the list, because after
                                                // remove(position) that index points at the next
                                                // entry.
                                                WordsDB.child(abbreviationArrayList.get(position).getKey()).getRef().removeValue();
                                                abbreviationArrayList.remove(position);
                                                notifyItemRemoved(position);
                                                // Rebinds the rows from the removed index to the end
                                                // so their handlers capture the new positions.
                                                // Without this, deleting row 2 leaves the old row 3
                                                // now at index 2 with a handler still holding 3, so
                                                // it would act on the entry below it.
                                                notifyItemRangeChanged(position, abbreviationArrayList.size());
                                                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // On failure nothing changes locally or in Firebase;
                                                // only the reply is shown.
                                                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }.execute();

                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.setTitle("Confirmation");
                    alert11.show();
                }
            });
        }

        public class AbbreviationViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView abbreviationTextView, explanationTextView;
            public AppCompatImageView deleteAbbreviationImageView;

            /**
             * The three row views are looked up once per inflated row and reused on every bind.
             */
            public AbbreviationViewHolder(View itemView) {
                super(itemView);
                abbreviationTextView = (AppCompatTextView) itemView.findViewById(R.id.abbreviationTextView);
                explanationTextView = (AppCompatTextView) itemView.findViewById(R.id.explanationTextView);
                deleteAbbreviationImageView = (AppCompatImageView) itemView.findViewById(R.id.deleteAbbreviationImageView);
            }
        }
    }
}
