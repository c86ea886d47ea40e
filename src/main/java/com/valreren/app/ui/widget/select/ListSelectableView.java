/*
 * Builds a two-header dropdown filter whose headers share one ListView. Tapping a header fills the
 * list with a HashMapAdapter built from that header's map plus a leading default row, and tapping
 * it again empties the list. Opening either header marks the other as closed, so at most one
 * header is open after a toggle. A row tap stores its key as the open header's selected id, closes
 * the list, refreshes the header text and reports to the single OnItemSelected listener.
 * initSelect1 and initSelect2 must supply the maps before a header is tapped, because the adapter
 * constructor iterates its map.
 */
package com.valreren.app.ui.widget.select;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListSelectableView extends BaseViewGroup {


    private View view;
    private View selectedItemView;
    private TextView selectedItemTextView;
    private ListView selectListView;

    private View selectedItem2View;
    private TextView selectedItem2TextView;

    private String selectedItemDefaultText;
    /**
     * Key of the chosen entry in selectedItemList; null means the default row is chosen and the
     * header shows selectedItemDefaultText.
     */
    private String selectedItemSelectedId = null;
    private LinkedHashMap<String, String> selectedItemList;
    private OnItemSelected onItemSelected = null;

    private String selectedItem2DefaultText;
    private String selectedItem2SelectedId = null;
    private LinkedHashMap<String, String> selectedItem2List;
    private OnItemSelected onItem2Selected = null;

    /**
     * True while the shared list shows the first header's entries; the item click listener uses it
     * to decide which header a tapped row belongs to.
     */
    private Boolean selectedItemSelected = false;
    private Boolean selectedItem2Selected = false;


    public ListSelectableView(Context context) {
        super(context);
    }

    public ListSelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ListSelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void initView() {
        // With attachToRoot true, inflate adds the layout to this view and returns this view
        // itself, so the lookups below search this view's children.
        view = LayoutInflater.from(getContext()).inflate(R.layout.ui_list_selectable, this, true);
        selectedItemView = view.findViewById(R.id.selectedItem);
        selectedItemTextView = (TextView) selectedItemView.findViewById(R.id.selectedItemText);
        selectListView = (ListView) view.findViewById(R.id.selectList);

        selectedItem2View = view.findViewById(R.id.selectedItem2);
        selectedItem2TextView = (TextView) selectedItem2View.findViewById(R.id.selectedItem2Text);


        selectedItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectedList();
            }
        });



        selectedItem2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectedList2();
            }
        });



        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final HashMapAdapter adapter = (HashMapAdapter) parent.getAdapter();
                String key = adapter.getKey(position);

                // Saved before toggling, because closing the first list sets selectedItemSelected
                // to false and the callback would otherwise always receive false.
                Boolean selectedItemSelectedSaved = selectedItemSelected;
                // The list only has rows while one header is open, so a tap while the first header
                // is not open belongs to the second.
                if (selectedItemSelected) {
                    // The default row stores null, so the header falls back to its default text.
                    // Example: with map {a=Apple, b=Banana} and default text All, the rows are
                    // All, Apple, Banana; tapping row 2 sets the id to b, closes the list, shows
                    // Banana in the header and calls selected(true, b).
                    if (key.equals(HashMapAdapter.DEFAULT)) {
                        selectedItemSelectedId = null;
                    } else {
                        selectedItemSelectedId  = key;
                    }
                    toggleSelectedList();
                } else {
                    if (key.equals(HashMapAdapter.DEFAULT)) {
                        selectedItem2SelectedId = null;
                    } else {
                        selectedItem2SelectedId = key;
                    }
                    toggleSelectedList2();
                }
                // The callback runs after the list has closed and the header text is updated, and
                // is skipped when no listener was set.
                if (onItemSelected != null) {
                    onItemSelected.selected(selectedItemSelectedSaved, key);
                }
            }

        });

    }


    /**
     * Opening gives the list a fresh adapter, so it reflects the current map and selected id each
     * time; closing clears the adapter. Both paths then mark the second header closed, dim it and
     * refresh both header texts.
     */
    private void toggleSelectedList() {
        if (!selectedItemSelected) {
            selectedItemSelected = true;
            selectListView.setAdapter(new HashMapAdapter(selectedItemDefaultText, selectedItemList, selectedItemSelectedId));
            activateMenu(selectedItemView);
        } else {
            selectedItemSelected = false;
            deActivateMenu(selectedItemView);
            selectListView.setAdapter(null);
        }
        selectedItem2Selected = false;
        deActivateMenu2(selectedItem2View);
        updateSelectedItemSelected();
    }



    /**
     * Mirrors toggleSelectedList for the second header, except that it refreshes only the second
     * header's text.
     */
    private void toggleSelectedList2() {
        if (!selectedItem2Selected) {
            selectedItem2Selected = true;
            activateMenu2(selectedItem2View);
            selectListView.setAdapter(new HashMapAdapter(selectedItem2DefaultText, selectedItem2List, selectedItem2SelectedId));
        } else {
            selectedItem2Selected = false;
            deActivateMenu2(selectedItem2View);
            selectListView.setAdapter(null);
        }
        selectedItemSelected = false;
        deActivateMenu(selectedItemView);
        updateSelectedItem2Selected();
    }



    /**
     * The parameter shadows the field of the same name. Restores the idle background and tints the
     * header's tag_menu_icon with the idle icon color; the Menu2 variants do the same for
     * tag_menu_icon2.
     */
    private void deActivateMenu(View selectedItemView) {
        selectedItemView.setBackgroundColor(getContext().getResources().getColor(R.color.filter_background));
        ImageView icon = (ImageView) selectedItemView.findViewById(R.id.tag_menu_icon);
        Tools.applyColor(icon, getContext().getResources().getColor(R.color.filter_icon));
    }

    /**
     * Highlights an open header with final_color_1 and tints its icon with the theme UI color.
     */
    private void activateMenu(View selectedItemView) {
        selectedItemView.setBackgroundColor(getContext().getResources().getColor(R.color.final_color_1));
        ImageView icon = (ImageView) selectedItemView.findViewById(R.id.tag_menu_icon);
        Tools.applyColor(icon, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    private void deActivateMenu2(View selectedItemView) {
        selectedItemView.setBackgroundColor(getContext().getResources().getColor(R.color.filter_background));
        ImageView icon = (ImageView) selectedItemView.findViewById(R.id.tag_menu_icon2);
        Tools.applyColor(icon, getContext().getResources().getColor(R.color.filter_icon));
    }

    private void activateMenu2(View selectedItemView) {
        selectedItemView.setBackgroundColor(getContext().getResources().getColor(R.color.final_color_1));
        ImageView icon = (ImageView) selectedItemView.findViewById(R.id.tag_menu_icon2);
        Tools.applyColor(icon, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }



    /**
     * Inner class, so getView can reach the outer view's context when inflating rows.
     */
    public class HashMapAdapter extends BaseAdapter {

        private final String selectedItemDefaultText;
        private final String selectedId;
        /**
         * Sentinel key of the leading default row. If a data map also contains this key, its value
         * replaces the default text while staying at row 0, since LinkedHashMap keeps the first
         * insertion position.
         */
        public static final String DEFAULT = "HashMapAdapter.default_value";

        private LinkedHashMap<String, String> mData = new LinkedHashMap<String, String>();
        private String[] mKeys;

        /**
         * Copies the default row first and then the data entries in their insertion order, so each
         * data position is its map position plus one. A null data map throws here.
         */
        public HashMapAdapter(final String selectedItemDefaultText, LinkedHashMap<String, String> data, final String selectedId) {
            LinkedHashMap<String, String> list = new LinkedHashMap<>();
            list.put(DEFAULT, selectedItemDefaultText);
            for(Map.Entry<String, String> entry : data.entrySet()) {
                list.put(entry.getKey(), entry.getValue());
            }
            mData = list;
            // The array passed in is one slot too small, so toArray allocates a new array that
            // holds every key, DEFAULT included.
            mKeys = mData.keySet().toArray(new String[data.size()]);
            this.selectedItemDefaultText = selectedItemDefaultText;
            this.selectedId = selectedId;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions map to keys through mKeys, so getItem and getKey stay aligned for the same
            // position.
            return mData.get(mKeys[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getKey(int pos) {
            return mKeys[pos];
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final String key = mKeys[pos];
            String value = getItem(pos).toString();
            final View view = LayoutInflater.from(ListSelectableView.this.getContext()).inflate(R.layout.ui_list_selectable_item, null);
            final TextView text = (TextView) view.findViewById(R.id.itemText);
            final ImageView icon = (ImageView) view.findViewById(R.id.filter_item_icon);

            text.setText(value);
            // The check icon shows on row 0 when no id is selected, otherwise only on the row
            // whose key equals the selected id. INVISIBLE keeps the icon's space so row texts stay
            // aligned. Example: selectedId b marks only the Banana row, and an id missing from the
            // map marks no row.
            if ((pos == 0 && selectedId == null) || (selectedId != null && selectedId.equals(key))) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            return view;
        }



    }

    /**
     * Refreshes both header texts from their ids; an id missing from its map makes get return
     * null.
     */
    private void updateSelectedItemSelected() {
        if (selectedItemSelectedId != null) {
            selectedItemTextView.setText(selectedItemList.get(selectedItemSelectedId));
        } else {
            selectedItemTextView.setText(selectedItemDefaultText);
        }
        if (selectedItem2SelectedId != null) {
            selectedItem2TextView.setText(selectedItem2List.get(selectedItem2SelectedId));
        } else {
            selectedItem2TextView.setText(selectedItem2DefaultText);
        }
    }

    private void updateSelectedItem2Selected() {
        if (selectedItem2SelectedId != null) {
            selectedItem2TextView.setText(selectedItem2List.get(selectedItem2SelectedId));
        } else {
            selectedItem2TextView.setText(selectedItem2DefaultText);
        }
    }


    /**
     * Keeps a reference to the map rather than a copy; the adapter copies it each time the list
     * opens, so later map changes appear the next time it opens.
     */
    public void initSelect1(String selectedItem1DefaultText, LinkedHashMap<String, String> selectedItem1List) {
        this.selectedItemDefaultText = selectedItem1DefaultText;
        this.selectedItemList = selectedItem1List;
        updateSelectedItemSelected();
    }

    public void initSelect2(String selectedItem2DefaultText, LinkedHashMap<String, String> selectedItem2List) {
        this.selectedItem2DefaultText = selectedItem2DefaultText;
        this.selectedItem2List = selectedItem2List;
        updateSelectedItem2Selected();
    }

    /**
     * Sets the selection from code without calling the listener or closing an open list; id should
     * be a key of the first map or null.
     */
    public void select1(String id) {
        selectedItemSelectedId = id;
        updateSelectedItemSelected();
    }

    /**
     * Refreshes through updateSelectedItemSelected, which updates both header texts.
     */
    public void select2 (String id) {
        selectedItem2SelectedId = id;
        updateSelectedItemSelected();
    }

    /**
     * One listener serves both headers; its first argument tells them apart.
     */
    public void setSelectOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * GONE removes the second header from the layout so it takes no space.
     */
    public void disableSecondSelect() {
        selectedItem2View.setVisibility(View.GONE);
    }

    /** Called with true for the first selector, false for the second, and the chosen key. */
    public interface OnItemSelected {
        void selected(Boolean firstSelect, String key);
    }
}
