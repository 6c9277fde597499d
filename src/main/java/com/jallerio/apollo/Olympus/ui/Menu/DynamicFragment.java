/*
 * Shows one menu of the current venue as a flat list: a title row for each category, followed by
 * one row for each of its items. The position given to newInstance is stored in the arguments.
 * onCreateView maps that position through apolloApp.menusIDs to an id, then searches
 * apolloApp.olympus's menus for that id, so the two lists in ApolloApp must agree. When no menu
 * matches, the list is shown empty.
 */
package com.jallerio.apollo.Olympus.ui.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerio.apollo.Adapters.MenuRecyclerViewAdapter;
import com.jallerio.apollo.Models.OlympusMenu;
import com.jallerio.apollo.Models.OlympusMenuCategory;
import com.jallerio.apollo.Models.OlympusMenuCategoryItem;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;
import com.jallerio.apollo.VO.OlympusMenuItem;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends Fragment {

    View view;
    int menuIndex;
    /**
     * A field, so it outlives each view; onCreateView clears it before filling it again.
     */
    List<OlympusMenuItem> recyclerData = new ArrayList<>();
    RecyclerView menusRecyclerView;
    MenuRecyclerViewAdapter menuRecyclerViewAdapter;
    ApolloApp apolloApp;

    /**
     * The index goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment, so onCreateView can still read it.
     */
    public static DynamicFragment newInstance(int menuIndex) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("menuIndex", menuIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_olympus_menu_dynamic, container, false);

        apolloApp = (ApolloApp) getActivity().getApplication();
        // Falls back to 0 if the key is absent.
        menuIndex = getArguments().getInt("menuIndex", 0);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        menusRecyclerView = view.findViewById(R.id.menuRecyclerView);

        // The rows of an earlier view of this fragment are dropped and built again below.
        recyclerData.clear();
        menuRecyclerViewAdapter = new MenuRecyclerViewAdapter(recyclerData, apolloApp);
        menusRecyclerView.setHasFixedSize(true);
        menusRecyclerView.setLayoutManager(linearLayoutManager);
        menusRecyclerView.setAdapter(menuRecyclerViewAdapter);

        // menuIndex must be below menusIDs' size, or get throws.
        String id = apolloApp.menusIDs.get(menuIndex);
        OlympusMenu theMenu = null;

        // Linear search that stops at the first menu whose id matches.
        for (OlympusMenu menu : apolloApp.olympus.getMenus()) {
            if (menu.getId().equals(id)) {
                theMenu = menu;
                break;
            }
        }
        // With no match, the cleared list is published empty and no rows are built.
        if (theMenu == null) {
            menuRecyclerViewAdapter.notifyDataSetChanged();
            return view;
        }
        // Example: category A with 2 items and category B with 1 item gives 5 rows in order: title
        // A, item, item, title B, item.
        for (OlympusMenuCategory category : theMenu.getCategories()) {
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
        // One refresh after all rows are added, since the adapter already holds recyclerData.
        menuRecyclerViewAdapter.notifyDataSetChanged();
        return view;
    }
}
