/*
 * Feeds a ListView of cities. The list starts with two header rows, a location row and a grid of
 * hot cities, followed by one row per city in pinyin order. addDatas fills and sorts the city list
 * and puts a nationwide entry at the front of the hot list, then initLetters rebuilds the
 * letter-to-row map that getLetterPosition serves to the side index bar. updateLocateState changes
 * the location row's text. Taps on the location row, a hot city or a list city all go to the
 * single OnCityClickListener. List positions are city indexes shifted by two for the headers.
 */
package com.lorlaren.decoration.pages.hotcity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

    /**
     * Full city list. After addDatas it is sorted by pinyin, so each first letter forms one
     * contiguous run, which both initLetters and getView rely on.
     */
    private List<City> mCities;
    /**
     * Cities shown in the grid of row 1. After addDatas the first entry is the nationwide one.
     */
    private List<City> mHotCities;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Maps an index label to the list position of the first row carrying it. The two header labels
     * are fixed at 0 and 1.
     */
    private HashMap<String, Integer> letterIndexes;
    private OnCityClickListener onCityClickListener;

    /**
     * Holds one of the LocateState values. It starts as LOCATING, so the header shows the locating
     * text until updateLocateState is called.
     */
    private int locateState = LocateState.LOCATING;
    /**
     * Read only when locateState is SUCCESS, where its name is shown and it is passed to
     * onLocateCityClick.
     */
    private City locatedCity;
    private static final int VIEW_TYPE_COUNT = 3;

    public CityListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if (mCities == null) {
            mCities = new ArrayList<City>();
        }
        if (mHotCities == null) {
            mHotCities = new ArrayList<City>();
        }
        // The map is built here so getLetterPosition works before any data arrives. With no
        // cities, only the two header labels are present.
        initLetters();
    }

    private void initLetters() {
        String name;
        int size = mCities.size();
        letterIndexes = new HashMap<String, Integer>();
        letterIndexes.put("定位", 0);
        letterIndexes.put("热门", 1);

        // A letter is recorded only where it differs from the previous city's, so each entry
        // points at the start of its run, and index + 2 skips the two header rows. Example: sorted
        // pinyin anqing, aomen, baoding give A at 2 and B at 4.
        for (int index = 0; index < size; index++) {
            name = PinyinUtils.getFirstLetter(mCities.get(index).getPinyin());
            String preName = "";
            if (index >= 1) {
                preName = PinyinUtils.getFirstLetter(mCities.get(index - 1).getPinyin());
            }
            if (!TextUtils.equals(name, preName)) {
                letterIndexes.put(name, index + 2);
            }
        }
    }

    public void updateLocateState(int state, City city) {
        locateState = state;
        locatedCity = city;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when no row carries the letter.
     */
    public int getLetterPosition(String letter) {
        Integer integer = letterIndexes.get(letter);
        return integer == null ? -1 : integer;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the location row (type 0), position 1 is the hot grid (type 1), and every
        // later position is a city row (type 2), matching the three view types.
        return position >= 2 ? 2 : position;
    }

    /**
     * The two header rows (locate, hot cities) come before the city rows.
     */
    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size() + 2;
    }

    @Override
    public City getItem(int position) {
        return mCities == null ? null : mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CityViewHolder cityViewHolder;
        // Header rows are inflated fresh on each call and ignore convertView. Only city rows reuse
        // recycled views through CityViewHolder.
        switch (type) {
            case 0:
                convertView = inflater.inflate(R.layout.view_locate_city, parent, false);
                ViewGroup layoutLocate = (ViewGroup) convertView.findViewById(R.id.layout_locate);
                TextView tvLocatedCity = (TextView) convertView.findViewById(R.id.tv_located_city);
                switch (locateState) {
                    case LocateState.LOCATING:
                        tvLocatedCity.setText(mContext.getString(R.string.locating));
                        break;
                    case LocateState.SUCCESS:
                        tvLocatedCity.setText(locatedCity.getCity_name());
                        break;
                    case LocateState.FAILED:
                        tvLocatedCity.setText(R.string.located_failed);
                        break;
                }
                layoutLocate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // On failure a tap asks the listener to locate again and switches the row
                        // back to the locating text. On success it reports the located city. While
                        // locating it does nothing, and without a listener nothing changes.
                        if (locateState == LocateState.FAILED) {
                            if (onCityClickListener != null) {
                                onCityClickListener.onLocateClick();
                                updateLocateState(LocateState.LOCATING, null);
                            }
                        } else if (locateState == LocateState.SUCCESS) {
                            if (onCityClickListener != null) {
                                onCityClickListener.onLocateCityClick(locatedCity);
                            }
                        }
                    }
                });
                break;
            case 1:
                convertView = inflater.inflate(R.layout.view_hot_city, parent, false);
                GridView gridview = (GridView) convertView.findViewById(R.id.gridview_hot_city);
                // A new grid adapter is built on every bind, so the grid shows the current hot
                // list.
                final HotCityGridAdapter hotCityAdapter = new HotCityGridAdapter(mContext, mHotCities);
                gridview.setAdapter(hotCityAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        if (onCityClickListener != null) {
                            onCityClickListener.onCityClick(hotCityAdapter.getItem(position));
                        }
                    }
                });
                break;
            case 2:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_city_listview, parent, false);
                    cityViewHolder = new CityViewHolder();
                    cityViewHolder.letter = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
                    cityViewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
                    convertView.setTag(cityViewHolder);
                } else {
                    cityViewHolder = (CityViewHolder) convertView.getTag();
                }

                if (position >= 1) {
                    // Converts the list position to a city index: position 5 reads mCities.get(3).
                    final int cityPosition = position - 2;
                    String cityName = mCities.get(cityPosition).getCity_name();
                    cityViewHolder.name.setText(cityName);

                    // The letter header appears only on the first city of each run, found by
                    // comparing with the previous city's first letter. The first city always shows
                    // it because preName starts empty.
                    String name = PinyinUtils.getFirstLetter(mCities.get(cityPosition).getPinyin());
                    String preName = "";
                    if (cityPosition >= 1) {
                        preName = PinyinUtils.getFirstLetter(mCities.get(cityPosition - 1).getPinyin());
                    }
                    if (!TextUtils.equals(name, preName)) {
                        cityViewHolder.letter.setVisibility(View.VISIBLE);
                        cityViewHolder.letter.setText(name);
                    } else {
                        cityViewHolder.letter.setVisibility(View.GONE);
                    }

                    //添加点击事件
                    cityViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCityClickListener != null) {
                                onCityClickListener.onCityClick(mCities.get(cityPosition));
                            }
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }

    /**
     * Replaces both lists. The nationwide entry, with id "0", is inserted at the front of hot_list
     * itself, so the caller's list changes too. Cities are sorted case-insensitively by pinyin
     * before the letter map is rebuilt.
     */
    public void addDatas(List<City> all_list, List<City> hot_list) {
        mCities.clear();
        mCities.addAll(all_list);

        mHotCities.clear();
        City nationwide = new City();
        nationwide.setCity_id("0");
        nationwide.setCity_name("全国");
        hot_list.add(0, nationwide);
        mHotCities.addAll(hot_list);

        Collections.sort(mCities, new Comparator<City>() {
            @Override
            public int compare(City lhs, City rhs) {
                return lhs.getPinyin().compareToIgnoreCase(rhs.getPinyin());
            }
        });
        initLetters();
        notifyDataSetChanged();
    }

    /**
     * Replaces only the city list and does not sort it, so the letter map follows whatever order
     * all_list has.
     */
    public void addAllCityDatas(List<City> all_list) {
        mCities.clear();
        mCities.addAll(all_list);

        initLetters();
        notifyDataSetChanged();
    }


    /**
     * Unlike addDatas, no nationwide entry is added here.
     */
    public void addHotCityDatas(List<City> hot_list) {
        mHotCities.clear();

        mHotCities.addAll(hot_list);

        initLetters();
        notifyDataSetChanged();
    }

    /**
     * onLocateClick requests a new location after a failed attempt, onLocateCityClick passes the
     * located city, and onCityClick passes a hot or list city.
     */
    public interface OnCityClickListener {
        void onLocateClick();

        void onLocateCityClick(City city);

        void onCityClick(City city);
    }

    /**
     * Cached in each city row's tag so the two TextViews are looked up only once per inflated row.
     */
    public static class CityViewHolder {
        TextView letter;
        TextView name;
    }

}
