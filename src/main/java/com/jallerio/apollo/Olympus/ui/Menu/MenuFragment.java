/*
 * Shows the menu at one position of apolloApp.olympus's menus, as category title rows each
 * followed by its item rows, and loads a banner ad. The position travels through the arguments:
 * newInstance writes it, onCreate reads it, and onViewCreated uses it to index the menus, so the
 * fragment has to be made through newInstance. Each view builds its rows into a fresh list. The
 * adapter gets that list before it is filled and is told of the change once at the end.
 */
package com.jallerio.apollo.Olympus.ui.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallerio.apollo.Adapters.MenuRecyclerViewAdapter;
import com.jallerio.apollo.Models.Olympus;
import com.jallerio.apollo.Models.OlympusMenu;
import com.jallerio.apollo.Models.OlympusMenuCategory;
import com.jallerio.apollo.Models.OlympusMenuCategoryItem;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;
import com.jallerio.apollo.VO.OlympusMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    /**
     * Read in onCreate, before any view exists, and used only in onViewCreated.
     */
    private Integer position;
    public OlympusMenu menuData;
    private AdView mAdView;

    public static MenuFragment newInstance(Integer position) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApolloApp apolloApp = (ApolloApp) getActivity().getApplication();

        Olympus olympus = apolloApp.olympus;
        // MenuPagerAdapter creates pages for positions 0 up to its item count minus one, and that
        // count is the size of this same menu list, so the index fits the list when the page is
        // made.
        OlympusMenu currentMenu = olympus.getMenus().get(position);
        List<OlympusMenuItem> recyclerData = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        RecyclerView menusRecyclerView = view.findViewById(R.id.menuRecyclerView);

        // The adapter holds recyclerData, which the loop below fills afterwards.
        MenuRecyclerViewAdapter menuRecyclerViewAdapter = new MenuRecyclerViewAdapter(recyclerData, apolloApp);
        menusRecyclerView.setHasFixedSize(true);
        menusRecyclerView.setLayoutManager(linearLayoutManager);
        menusRecyclerView.setAdapter(menuRecyclerViewAdapter);

        // Example: a menu with category A (2 items) and category B (none) gives 4 rows: title A,
        // item, item, title B.
        for (OlympusMenuCategory category : currentMenu.getCategories()) {
            OlympusMenuItem menuItem = new OlympusMenuItem();
            menuItem.setSectionText(category.getName());
            menuItem.setIsTitle(true);
            recyclerData.add(menuItem);

            for (OlympusMenuCategoryItem item : category.getItems()) {
                OlympusMenuItem mItem = new OlympusMenuItem();
                mItem.setItemData(item);
                mItem.setIsTitle(false);
                recyclerData.add(mItem);
            }
        }
        menuRecyclerViewAdapter.notifyDataSetChanged();

        mAdView = view.findViewById(R.id.adView);

        // Each new view sends a fresh default ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
