/*
 * Lists the venues that FIROpsOlympus.getOlympusByMall returns for the current venue's id, leaving
 * out the current venue itself. onCreateView gives the adapter a reference to olympusList and then
 * calls getOlympusData. That method's completion callback rewrites the same list in place and
 * notifies the adapter, so the adapter never needs a new list. Before each row model is built, the
 * row's "type" reference is resolved against the Realm instance held by ApolloApp.
 */
package com.jallerio.apollo.Olympus.ui.Mall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class OlympusMallFragment extends Fragment {

    private static final String TAG = "OlympusReservationFragment";
    /**
     * Static, so every instance shares it and each onCreateView reassigns it. The query callback
     * reads it when the callback runs, not when the query was issued.
     */
    public static ApolloApp apolloApp;
    FIROpsOlympus firOpsOlympus;
    RecyclerView olympusRecyclerView;
    OlympusMallRecyclerViewAdapter olympusMallRecyclerViewAdapter;
    /**
     * The one list handed to the adapter. It is cleared and refilled, never replaced, so the
     * adapter keeps seeing its current contents.
     */
    private List<Olympus> olympusList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_olympus_mall, container, false);
        apolloApp = (ApolloApp) getActivity().getApplication();

        firOpsOlympus = new FIROpsOlympus();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        olympusRecyclerView = root.findViewById(R.id.olympusRecyclerView);


        // The adapter is built over the empty list. Rows appear only after the query completes and
        // notifyDataSetChanged runs.
        olympusMallRecyclerViewAdapter = new OlympusMallRecyclerViewAdapter(getContext(), olympusList, apolloApp);
        olympusRecyclerView.setHasFixedSize(true);
        olympusRecyclerView.setLayoutManager(linearLayoutManager);
        olympusRecyclerView.setAdapter(olympusMallRecyclerViewAdapter);

        // Fetch olympus data
        getOlympusData();
        return root;
    }

    /**
     * Refills olympusList, which outlives a recreated view. A failed query leaves the list and the
     * screen unchanged.
     */
    public void getOlympusData() {
        // The venue id is read once to issue the query and again in the callback to filter, so
        // both reads use apolloApp.olympus as it is at each moment.
        firOpsOlympus.getOlympusByMall(apolloApp, apolloApp.olympus.getId()).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    olympusList.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Skips the document whose id matches the venue on screen, so the list
                        // shows only the other venues.
                        if (document.getId().equals(apolloApp.olympus.getId())) continue;
                        Map<String, Object> data = document.getData();
                        DocumentReference typeRef = (DocumentReference) document.get("type");
                        // With no type reference, the lookup receives an empty id instead of null.
                        OlympusType type = new OlympusType().getWithID(typeRef != null ? typeRef.getId() : "", apolloApp.getRealm());
                        Olympus olympus = new Olympus().makeFrom(data, type, document.getId());
                        olympusList.add(olympus);
                    }
                    // A single full refresh after the loop, rather than one per added row.
                    olympusMallRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });

    }
}
