/*
 * Lists the other venues that share the current venue's company ID. onCreate stops at once when
 * the app holds no current venue. Otherwise it titles the screen with that venue's name and binds
 * the adapter to olympusList before any data arrives. getOlympusData then fills that same list
 * from the company query and refreshes the adapter once.
 */
package com.jallerio.apollo.Olympus.Mall;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jallerio.apollo.Adapters.OlympusMallRecyclerViewAdapter;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusType;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.Ops.FIR.Olympus.FIROpsOlympus;
import com.jallerio.apollo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OlympusMallActivity extends AppCompatActivity {
    private static final String TAG = "OlympusMallActivity";
    ApolloApp apolloApp;
    TextView titleView;
    RecyclerView olympusRecyclerView;
    OlympusMallRecyclerViewAdapter olympusMallRecyclerViewAdapter;
    FIROpsOlympus firOpsOlympus;
    /**
     * The adapter keeps this exact list instance, and the query callback appends into it.
     * Assigning a new list here would leave the adapter showing the old, empty one.
     */
    private List<Olympus> olympusList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olympus_mall);
        apolloApp = (ApolloApp) getApplication();
        apolloApp.olympusID = null;
        firOpsOlympus = new FIROpsOlympus();
        // The title and the company query both read apolloApp.olympus, so without it the screen
        // closes. The return keeps onCreate from touching views or starting the fetch.
        if (apolloApp.olympus == null) {
            finish();
            return;
        }
        titleView = findViewById(R.id.titleView);
        titleView.setText(apolloApp.olympus.getName());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        olympusRecyclerView = findViewById(R.id.olympusRecyclerView);
        olympusMallRecyclerViewAdapter = new OlympusMallRecyclerViewAdapter(this, olympusList, apolloApp);
        olympusRecyclerView.setHasFixedSize(true);
        olympusRecyclerView.setLayoutManager(linearLayoutManager);
        olympusRecyclerView.setAdapter(olympusMallRecyclerViewAdapter);
        getOlympusData();
    }

    public void getOlympusData() {
        // The query is asynchronous and the listener runs later on completion. A failed task is
        // ignored, so the list stays empty and no error is shown.
        firOpsOlympus.getOlympusByCompany(apolloApp, apolloApp.olympus.getCompanyID()).addOnCompleteListener(
                new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // The company's own query also returns the current venue, which is
                                // skipped so only its siblings are listed.
                                if (document.getId().equals(apolloApp.olympus.getId())) continue;
                                Map<String, Object> data = document.getData();
                                DocumentReference typeRef = (DocumentReference) document.get("type");
                                // A document with no type reference passes an empty ID to the
                                // Realm lookup instead of calling getId on null.
                                OlympusType type = new OlympusType().getWithID(typeRef != null ? typeRef.getId() : "", apolloApp.getRealm());
                                Olympus olympus = new Olympus().makeFrom(data, type, document.getId());
                                olympusList.add(olympus);
                            }
                            // There is one full refresh after the whole loop rather than one per
                            // added item.
                            olympusMallRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
