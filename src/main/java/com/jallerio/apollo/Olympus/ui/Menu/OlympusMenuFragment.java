/*
 * Shows the current venue's menus as swipeable pages, one tab per menu, and keeps them in step
 * with the venue document's "menus" collection in Firestore. onCreateView sets up the ViewPager2
 * with a MenuPagerAdapter and a TabLayoutMediator, then schedules listenToMenuChanges. Each
 * snapshot clears the menus held by ApolloApp and fetches each active menu's categories
 * separately. pivot counts the menus that are finished, skipped or failed, and finishRender
 * publishes the sorted list and refreshes the pages once pivot equals the snapshot size. onDestroy
 * removes the listener.
 */
package com.jallerio.apollo.Olympus.ui.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.jallerio.apollo.Models.OlympusMenu;
import com.jallerio.apollo.Models.OlympusMenuCategory;
import com.jallerio.apollo.Models.OlympusMenuCategoryItem;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;
import com.jallerio.apollo.User.Profile.UserProfileActivity;
import com.jallerio.apollo.VO.OlympusMenuComparator;

import io.realm.RealmList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OlympusMenuFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private static final String TAG = "OlympusMenuFragment";
    MenuPagerAdapter adapter;

    ViewPager2 viewPager;
    TabLayout tabLayout;
    ApolloApp apolloApp;
    ImageButton userButton, backButton;
    LottieAnimationView loading_view;

    /**
     * Collects the menus built from the current snapshot; finishRender hands this list to
     * apolloApp.olympus.setMenus.
     */
    RealmList<OlympusMenu> olympusMenus;
    // Live listener on the menus collection
    ListenerRegistration listener;
    /**
     * Documents of the current snapshot accounted for so far. Skipped ones count at once; active
     * ones count when their category fetch completes, whether it succeeded or failed. Reset to 0
     * for each snapshot.
     */
    int pivot = 0;
    // The snapshot being rebuilt; category fetches of an earlier one are ignored.
    QuerySnapshot currentSnapshot;
    private OlympusMenuViewModel olympusMenuViewModel;
    Boolean wentToBackground = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        olympusMenuViewModel =
                new ViewModelProvider(this).get(OlympusMenuViewModel.class);

        View root = inflater.inflate(R.layout.fragment_olympus_menu, container, false);

        loading_view = root.findViewById(R.id.loading_view);

        apolloApp = (ApolloApp) getActivity().getApplication();
        // A new, unmanaged RealmList for each view.
        olympusMenus = new RealmList<>();

        viewPager = root.findViewById(R.id.menuContainer);
        tabLayout = root.findViewById(R.id.menuTabs);

        userButton = root.findViewById(R.id.userButton);
        userButton.setOnClickListener(this);
        backButton = root.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        // createMenuAdapter also stores the adapter in the field, which listenToMenuChanges and
        // finishRender notify later.
        viewPager.setAdapter(createMenuAdapter());

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                // The mediator rebuilds the tabs whenever the adapter reports a change, so the
                // labels follow each published menu list.
                if (apolloApp.olympus != null)
                    tab.setText(apolloApp.olympus.getMenus().get(position).getName());
            }
        }).attach();
        Handler handler = new Handler(Looper.getMainLooper());
        // Starts listening 300 ms after the view is built, not during onCreateView, unless the
        // fragment is gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) listenToMenuChanges();
            }
        }, 300);
        return root;
    }

    private MenuPagerAdapter createMenuAdapter() {
        adapter = new MenuPagerAdapter(getActivity(), apolloApp);
        return adapter;
    }

    public void listenToMenuChanges() {
        // Without a venue, nothing is listened to and the loading view stays as it is.
        if (apolloApp.olympus == null) return;
        // Lively display
        DocumentReference menuReference = apolloApp.db.collection("olympus").document(apolloApp.olympus.getId());
        // Stays visible until finishRender publishes a complete snapshot.
        loading_view.setVisibility(View.VISIBLE);
        // Removes an earlier registration first, so repeated calls never stack listeners.
        if (listener != null) listener.remove();
        listener = menuReference.collection("menus").orderBy("index").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // On error, the menus from the previous snapshot stay on screen.
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }
                // Each snapshot starts from nothing: the counter, the id list, the collected menus
                // and the venue's menu list are all emptied. A menu deleted remotely therefore
                // disappears instead of lingering.
                if (apolloApp.olympus.getMenus() != null) {
                    pivot = 0;
                    apolloApp.menusIDs.clear();
                    olympusMenus.clear();
                    adapter.notifyDataSetChanged();
                    apolloApp.olympus.getMenus().clear();
                }
                // Set before any category fetch is issued, so the callbacks of this snapshot pass
                // the stale check and those of earlier snapshots fail it.
                currentSnapshot = snapshot;
                // A venue without menu documents publishes its empty list at once.
                if (snapshot.isEmpty()) finishRender(0);
                for (QueryDocumentSnapshot document : snapshot) {
                    // A menu without the flag counts as inactive. Each skip still calls
                    // finishRender: if every document is skipped, the last skip brings pivot to
                    // the size and publishes an empty list.
                    if (!document.contains("isActive")) {
                        pivot++;
                        finishRender(snapshot.size());
                        continue;
                    }
                    Boolean isActive = document.getBoolean("isActive");
                    if (!isActive) {
                        pivot++;
                        finishRender(snapshot.size());
                        continue;
                    }

                    OlympusMenu olympusMenu = new OlympusMenu();
                    olympusMenu.setId(document.getId());
                    olympusMenu.setName(document.getString("name"));
                    // The stored index is a long, narrowed to int.
                    olympusMenu.setIndex(document.getLong("index").intValue());
                    olympusMenu.setActive(isActive);
                    // One categories query per active menu, ordered by "index". Example: 3
                    // documents with 1 inactive: the skip adds 1, and the two callbacks bring
                    // pivot to 3, at which point the list is published.
                    menuReference.collection("menus").document(document.getId()).collection("categories").orderBy("index").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (snapshot != currentSnapshot) return;
                            if (task.isSuccessful()) {
                                RealmList<OlympusMenuCategory> categories = new RealmList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    RealmList<OlympusMenuCategoryItem> items = new RealmList<>();

                                    OlympusMenuCategory category = new OlympusMenuCategory();
                                    // The category name is the document id, not a field.
                                    category.setName(document.getId());

                                    // A category without "dishes" has no items.
                                    for (Map<String, Object> item : document.get("dishes") != null ? (List<Map<String, Object>>) document.get("dishes") : Collections.<Map<String, Object>>emptyList()) {
                                        Boolean isActive = false;
                                        // A dish without "isActive" is treated as inactive and
                                        // left out.
                                        if (item.containsKey("isActive")) isActive = (Boolean) item.get("isActive");
                                        if (!isActive) continue;

                                        OlympusMenuCategoryItem categoryItem = new OlympusMenuCategoryItem();
                                        // Missing fields become empty strings. An empty price
                                        // therefore shows as blank in ItemDetailActivity rather
                                        // than as "$".
                                        categoryItem.setName(item.containsKey("name") ? (String) item.get("name") : "");
                                        categoryItem.setInfo(item.containsKey("description") ? (String) item.get("description") : "");
                                        categoryItem.setPrice(item.containsKey("price") ? (String) item.get("price") : "");
                                        categoryItem.setActive(isActive);
                                        categoryItem.setArtworkURL(item.containsKey("artworkURL") ? (String) item.get("artworkURL") : "");
                                        items.add(categoryItem);
                                    }
                                    category.setItems(items);
                                    categories.add(category);
                                }
                                olympusMenu.setCategories(categories);
                                // Callbacks complete in any order, so menus arrive unsorted;
                                // finishRender sorts them with OlympusMenuComparator before
                                // publishing.
                                olympusMenus.add(olympusMenu);
                                // document here is the menu document captured from the snapshot
                                // loop; the category loop's variable with the same name is out of
                                // scope at this point.
                                apolloApp.menusIDs.add(document.getId());
                                pivot++;
                                finishRender(snapshot.size());
                            } else {
                                // A failed category fetch still counts, so the other menus are
                                // published without this one.
                                Log.d(TAG, "Error getting documents: ", task.getException());
                                pivot++;
                                finishRender(snapshot.size());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing until pivot equals total. An empty snapshot calls it with 0, which matches the
     * reset pivot at once.
     */
    public void finishRender(int total) {
        if (apolloApp.olympus == null) return;
        if (pivot == total) {
            Collections.sort(olympusMenus, new OlympusMenuComparator());
            // The pages and tabs read apolloApp.olympus's menus, so the list is set before the
            // adapter is notified.
            apolloApp.olympus.setMenus(olympusMenus);
            adapter.notifyDataSetChanged();
            loading_view.setVisibility(View.GONE);
        }
    }



    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tab.view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops snapshot events once the fragment is destroyed.
        if (listener != null) listener.remove();
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {
            // The user button opens the profile screen; the back button hands over to the
            // activity's back handling.
            case R.id.userButton:
                startActivity(new Intent(getActivity(), UserProfileActivity.class));
                break;
            case R.id.backButton:
                getActivity().onBackPressed();
            default:
                break;
        }
    }
}
