/*
 * A themed dialog that lists the children of one FilterResponse under a title, and reports the
 * clicked entry to a listener together with the response's NAME. The constructor only stores the
 * response and the title; the views, the list and the adapter are built in onCreate. setData can
 * then swap in another response by refilling the same list. A click dismisses the dialog only when
 * a listener is set.
 */
package com.bravavan.machine_master.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavan.machine_master.R;
import com.bravavan.machine_master.adapter.AdapterFilterList;
import com.bravavan.machine_master.response.FilterResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectFilterListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private Context context;
    private OnSkusClickListener onSkusClickListener;
    private AdapterFilterList adapterFilterList;
    /**
     * This list is owned by the dialog and shared with the adapter. It holds a copy of the
     * response's children, so a refill never changes the response itself.
     */
    private List<FilterResponse.Filter> list;
    private String title;
    private FilterResponse filterResponse;
    private TextView tvTitle;

    public void setOnSkusClickListener(
            OnSkusClickListener onSkusClickListener) {
        this.onSkusClickListener = onSkusClickListener;
    }

    /**
     * Nothing is inflated here; filterResponse and title are held until onCreate reads them in
     * findViewsInit.
     */
    public SelectFilterListDialog(Context context, FilterResponse filterResponse, String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.filterResponse = filterResponse;
        this.title = title;
    }

    /**
     * Valid only after onCreate, because tvTitle, list and the adapter are created there. The new
     * response is kept, so clicks report its NAME.
     */
    public void setData(FilterResponse filterResponse, String title) {
        this.filterResponse = filterResponse;
        tvTitle.setText(title);
        list.clear();
        list.addAll(filterResponse.children);
        adapterFilterList.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        findViewsInit();
    }

    private void findViewsInit() {
        tvTitle = (TextView) findViewById(R.id.tv_dialog_list_title);
        tvTitle.setText(title);
        listView = (ListView) findViewById(R.id.lv_dialog_list_data);
        list = new ArrayList<FilterResponse.Filter>();
        // filterResponse must be non-null here with a non-null children list, or addAll throws.
        list.addAll(filterResponse.children);
        adapterFilterList = new AdapterFilterList(context, list);
        listView.setAdapter(adapterFilterList);
        listView.setOnItemClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter view, so the position matches what is shown, in the
        // order of the list.
        FilterResponse.Filter filter = (FilterResponse.Filter) parent.getItemAtPosition(position);
        if (onSkusClickListener != null) {
            // The name comes from the current filterResponse, so after setData a click reports the
            // new response's NAME with the clicked item's ID and FILTERVALUE.
            onSkusClickListener.onClick(filterResponse.NAME, filter.ID, filter.FILTERVALUE);
            dismiss();
        }
    }

    public interface OnSkusClickListener {
        void onClick(String filterName, String id, String filterValue);
    }
}
