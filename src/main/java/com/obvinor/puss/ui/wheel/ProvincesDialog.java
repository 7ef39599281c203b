/*
 * Shows a two-wheel province and city picker inside an AlertDialog and reports the chosen pair to
 * a listener. onCreate reads every province and city row from ZoneDatabase cursors, groups the
 * cities under their province key in a SparseArray and fills the city list with the group for key
 * 1. onCreateDialog builds both wheels over shared lists and applies the starting positions from
 * the arguments. onChanged refills the city list each time the province wheel moves. The cursors
 * and the database stay open until onDestroy closes them.
 */
package com.obvinor.puss.ui.wheel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.View;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.wheel.widget.OnWheelChangedListener;
import com.obvinor.puss.ui.wheel.widget.WheelView;
import com.obvinor.puss.ui.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.obvinor.puss.zone.City;
import com.obvinor.puss.zone.Province;
import com.obvinor.puss.zone.ZoneDatabase;

import java.util.ArrayList;

/**
 * The lint suppression covers the private listener constructor; a copy created through the public
 * no-arg constructor has a null onSelectedListener, which both button handlers check for.
 */
@SuppressLint("ValidFragment")
public class ProvincesDialog extends DialogFragment implements OnWheelChangedListener {

    public interface OnSelectedListener {
        void doPositiveClick(Province province, City city);

        void doNegativeClick();
    }

    private WheelView provinces_wheelview, city_wheelview;
    private ArrayList<Province> provincesArrayList;
    private ArrayList<City> citiesArrayList;
    private ZoneDatabase zoneDatabase;
    private Cursor provincesCursor, citiesCursor;
    private OnSelectedListener onSelectedListener;

    /**
     * Holds the cities grouped by province key, matching Province.getProSort against
     * City.getProId. It is filled once in onCreate and read again in onChanged.
     */
    private SparseArray<ArrayList<City>> citySparseArray;

    private ProvincesDialog(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public ProvincesDialog() {
    }

    /**
     * title is passed to AlertDialog.Builder.setTitle(int), so it is a string resource id. The two
     * wheel indices go into the arguments bundle, while the listener is kept only in a field.
     */
    public static ProvincesDialog newInstance(int title, OnSelectedListener onSelectedListener, int provinceCurrent, int cityCurrent) {
        ProvincesDialog frag = new ProvincesDialog(onSelectedListener);
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("provinceCurrent", provinceCurrent);
        args.putInt("cityCurrent", cityCurrent);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cursors are kept as fields, read to the end by getProvinces and getCities, and
        // closed in onDestroy.
        zoneDatabase = new ZoneDatabase(getActivity());
        provincesCursor = zoneDatabase.getProvinceCursor();
        citiesCursor = zoneDatabase.getCityCursor();
        provincesArrayList = getProvinces();
        citiesArrayList = new ArrayList<City>();
        ArrayList<City> cities = getCities();
        // The size is only a capacity hint; the SparseArray grows if it needs to.
        citySparseArray = new SparseArray<ArrayList<City>>(provincesArrayList.size());
        // The nested loop makes provinces times cities comparisons, for example 3 provinces and 10
        // cities give 30 checks. A city whose province id matches no province is left out of every
        // group.
        for (Province p : provincesArrayList) {
            ArrayList<City> temp = new ArrayList<City>();
            for (City c : cities) {
                if (p.getProSort() == c.getProId()) {
                    temp.add(c);
                }
            }
            // Groups are keyed by proSort, not by list index, so lookups must use
            // province.getProSort().
            citySparseArray.put(p.getProSort(), temp);
        }
        // Needs a province with key 1: otherwise SparseArray.get returns null and addAll throws
        // NullPointerException.
        citiesArrayList.addAll(citySparseArray.get(1));
    }

    private ArrayList<Province> getProvinces() {
        ArrayList<Province> provinces = new ArrayList<Province>();
        // moveToNext from the start reads each row once; a second call would find the cursor
        // already at the end and return an empty list.
        while (provincesCursor.moveToNext()) {
            String pName = provincesCursor.getString(provincesCursor.getColumnIndex("proname"));
            String premark = provincesCursor.getString(provincesCursor.getColumnIndex("proremark"));
            // The proid column becomes the province key, and cities point to that key through
            // their pid column.
            int psort = provincesCursor.getInt(provincesCursor.getColumnIndex("proid"));
            provinces.add(new Province(pName, psort, premark));
        }
        return provinces;
    }

    private ArrayList<City> getCities() {
        ArrayList<City> cities = new ArrayList<City>();
        while (citiesCursor.moveToNext()) {
            String cName = citiesCursor.getString(citiesCursor.getColumnIndex("cname"));
            int proId = citiesCursor.getInt(citiesCursor.getColumnIndex("pid"));
            int cityId = citiesCursor.getInt(citiesCursor.getColumnIndex("solenum"));
            int cId = citiesCursor.getInt(citiesCursor.getColumnIndex("cid"));
            cities.add(new City(cName, proId, cityId, cId));
        }
        return cities;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These values come from newInstance; a fragment created without arguments makes
        // getArguments return null here.
        int title = getArguments().getInt("title");
        int cityCurrent = getArguments().getInt("cityCurrent", 0);
        int provinceCurrent = getArguments().getInt("provinceCurrent", 0);

        View inflate = getActivity().getLayoutInflater().inflate(
                R.layout.provinces_dialog, null);

        provinces_wheelview = (WheelView) inflate.findViewById(R.id.provinces_wheelview);
        city_wheelview = (WheelView) inflate.findViewById(R.id.city_wheelview);

        // Each wheel shows five rows, and with cyclic off each wheel stops at its first and last
        // entries.
        provinces_wheelview.setVisibleItems(5);
        city_wheelview.setVisibleItems(5);
        provinces_wheelview.setCyclic(false);
        city_wheelview.setCyclic(false);

        // Only the province wheel is observed; the city wheel's position is read only when the
        // confirm button is pressed.
        provinces_wheelview.addChangingListener(this);

        // The adapters read the list fields each time they are asked, so when citiesArrayList
        // changes in place, their counts and texts change with it.
        AbstractWheelTextAdapter provincesWheelAdapter = new AbstractWheelTextAdapter(getActivity()) {

            @Override
            public int getItemsCount() {
                return provincesArrayList.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return provincesArrayList.get(index).getProName();
            }
        };
        AbstractWheelTextAdapter citiesWheelAdapter = new AbstractWheelTextAdapter(getActivity()) {

            @Override
            public int getItemsCount() {
                return citiesArrayList.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return citiesArrayList.get(index).getCityName();
            }
        };

        city_wheelview.setViewAdapter(citiesWheelAdapter);

        provinces_wheelview.setViewAdapter(provincesWheelAdapter);
        provinces_wheelview.setCurrentItem(provinceCurrent);
        // cityCurrent is an index into whatever citiesArrayList holds at this point, which starts
        // out as the cities of province key 1.
        city_wheelview.setCurrentItem(cityCurrent);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(inflate)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (onSelectedListener != null) {
                                    // Both items are looked up by the wheels' current indices, and
                                    // those indices are also stored on the objects, so the
                                    // receiver gets each position along with its item.
                                    Province province = provincesArrayList.get(provinces_wheelview.getCurrentItem());
                                    province.setCurrentItem(provinces_wheelview.getCurrentItem());
                                    City city = citiesArrayList.get(city_wheelview.getCurrentItem());
                                    city.setCurrentItem(city_wheelview.getCurrentItem());
                                    onSelectedListener.doPositiveClick(province, city);
                                }
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (onSelectedListener != null) {
                                    onSelectedListener.doNegativeClick();
                                }
                            }
                        }
                ).create();
    }

    /**
     * Only the province wheel registers this listener. It swaps in the cities of the newly chosen
     * province and moves the city wheel to the middle: 7 cities select index 3, and 0 cities
     * select index 0.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        //provinces变化
        Province province = provincesArrayList.get(newValue);
        citiesArrayList.clear();
        // onCreate put a group, possibly empty, for every province, so this lookup finds an entry
        // for any province in the list.
        citiesArrayList.addAll(citySparseArray.get(province.getProSort()));

        // A new adapter is set so the wheel redraws for the changed list; it reads the same
        // citiesArrayList as the previous adapter did.
        AbstractWheelTextAdapter citiesWheelAdapter = new AbstractWheelTextAdapter(getActivity()) {
            @Override
            public int getItemsCount() {
                return citiesArrayList.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return citiesArrayList.get(index).getCityName();
            }
        };
        city_wheelview.setViewAdapter(citiesWheelAdapter);
        city_wheelview.setCurrentItem(citiesArrayList.size() / 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursors are closed before the database they came from. Each onCreate opens one pair,
        // and this closes that pair.
        provincesCursor.close();
        citiesCursor.close();
        zoneDatabase.close();
    }
}
