/*
 * Shows brands as an alphabetically indexed list with a side letter bar and a search box.
 * getBrandList posts one request, flattens the children of every returned group into SortModel
 * rows carrying name, ID, logo and a sort letter, sorts them with PinyinComparator, and only then
 * creates the SortAdapter. Until that first success the adapter is null, so filterData returns
 * early, while the side bar and item click both read the adapter. Typing narrows SourceDateList
 * into a sorted list for the adapter, touching a letter scrolls to its section, and a row click
 * opens BrandInfoActivity with the row's id and name.
 */
package com.bravavan.machine_master.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.bravavan.machine_master.App;
import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.SortAdapter;
import com.bravavan.machine_master.base.BaseActivity;
import com.bravavan.machine_master.machine.BrandInfoActivity;
import com.bravavan.machine_master.net.AsynHttpRequest;
import com.bravavan.machine_master.net.JsonHttpRepFailListener;
import com.bravavan.machine_master.net.JsonHttpRepSuccessListener;
import com.bravavan.machine_master.response.BrandResponse;
import com.bravavan.machine_master.tools.CharacterParser;
import com.bravavan.machine_master.tools.PinyinComparator;
import com.bravavan.machine_master.tools.SortModel;
import com.bravavan.machine_master.view.ClearEditText;
import com.bravavan.machine_master.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandMachineActivity extends BaseActivity {

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Holds every brand row from the last successful load, sorted; filterData reads it as the
     * unfiltered source.
     */
    private List<SortModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private LoadDataLayout loadDataLayout;
    /**
     * Flattened children of the server's groups, used only as a step before building
     * SourceDateList.
     */
    private List<BrandResponse.Brand> list;

    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;
    private SortAdapter adapter;
    private ListView sortListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_brand_machine);
        initViews();
        getBrandList();
    }

    private void initViews() {
        setTitles("品牌机械");
        characterParser = CharacterParser.getInstance();
        list = new ArrayList<>();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A result of -1 from getPositionForSection is treated as no matching row and
                // leaves the scroll position unchanged.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The row is read from the adapter and not from SourceDateList because, after
            // filtering, the adapter was last given the filtered list through updateListView, so
            // positions refer to that list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                startActivity(new Intent(BrandMachineActivity.this, BrandInfoActivity.class).putExtra("id", ((SortModel) adapter.getItem(position)).getId())
                        .putExtra("name", ((SortModel) adapter.getItem(position)).getName()));
            }
        });
        SourceDateList = new ArrayList<>();
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, so each keystroke re-sorts and re-sets the
                // adapter's rows.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int what) {
                getBrandList();
            }
        });
    }

    /**
     * Builds SortModel rows from plain names with the same sort letter rule as getBrandList, but
     * sets no ID or logo.
     */
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            String pinyin = characterParser.getSelling(date[i]);
            // The sort letter is the first pinyin character in upper case: pinyin starting "bao"
            // gives "B", while a first character outside A to Z, such as "1", gives "#". An empty
            // pinyin string makes substring throw here.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    private void filterData(String filterStr) {
        if (adapter == null) return; // no list loaded yet
        List<SortModel> filterDateList = new ArrayList<>();
        // An empty query uses SourceDateList itself rather than a copy, so the sort below runs on
        // the source list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches when the query appears anywhere in the name or when the name's
                // pinyin starts with it; both checks are case-sensitive. A name whose pinyin
                // starts "bao" matches "ba" through the pinyin check.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Sorting after filtering keeps the letter sections in order for the side bar lookup.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Posts OP 1024, the same OP BrandActivity sends, and builds a fresh adapter from every
     * successful reply, so after a reload the full sorted list shows even if the search box still
     * holds text.
     */
    public void getBrandList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1024");
        AsynHttpRequest.httpPost(null, BrandMachineActivity.this, "https://api.example:6443/mechanic_api/appuser/doAction.do", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    list.clear();
                    // Both lists are cleared together so that a reload builds SourceDateList from
                    // this reply alone.
                    SourceDateList.clear();
                    int length = result.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = result.getJSONObject(i);
                        BrandResponse response = new Gson().fromJson(obj.toString().trim(), BrandResponse.class);
                        // Only the children of each group are kept; the groups themselves never
                        // appear. A group with null children makes addAll throw into the catch
                        // below, which shows the failure.
                        list.addAll(response.children);
                    }
                    // Each flattened brand becomes one row, with its sort letter chosen by the
                    // same rule as in filledData.
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        SortModel sortModel = new SortModel();
                        sortModel.setName(list.get(i).NAME);
                        sortModel.setId(list.get(i).ID);
                        sortModel.setImg(list.get(i).LOGO);
                        String pinyin = characterParser.getSelling(list.get(i).NAME);
                        String sortString = pinyin.substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]")) {
                            sortModel.setSortLetters(sortString.toUpperCase());
                        } else {
                            sortModel.setSortLetters("#");
                        }
                        SourceDateList.add(sortModel);
                    }

                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    // The adapter is created here and not in initViews, which is why filterData
                    // returns early before the first load.
                    adapter = new SortAdapter(BrandMachineActivity.this, SourceDateList);
                    sortListView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or building rows ends in the ERROR state, from
                    // which the reload listener can fetch again.
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//fail
                }
            }

            @Override
            public void onRequestFail(String error, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isTimeOut, int statusCode, byte[] body, Map<String, String> responseHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

}
