/*
 * Inflates a panel whose three buttons share one click handler. The handler passes the clicked
 * view's id to a listener the host sets. It does so only after both that listener and a filter
 * controller have been set. Both setters may be called after the view is inflated, because onClick
 * reads the fields at click time.
 */
package com.cysavan.android.gpulumera.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.base.BaseFragment;
import com.cysavan.android.gpulumera.control.FilterController;

/**
 * Test panel of the filter flavour: its three buttons report their ids to the screen.
 */
public class FilterTestFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the resource id of the clicked button, so the host tells the three buttons apart by
     * comparing that id with the filterTestButton ids.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int id);
    }

    private FilterController filterController;
    private OnButtonClickListener buttonClickListener;

    public void setFilterController(FilterController filterController) {
        this.filterController = filterController;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_test, container, false);
        // Making this fragment the listener of all three buttons sends every tap to the single
        // onClick below.
        view.findViewById(R.id.filterTestButton1).setOnClickListener(this);
        view.findViewById(R.id.filterTestButton2).setOnClickListener(this);
        view.findViewById(R.id.filterTestButton3).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The buttons act only while there is a controller to rebuild.
        if (buttonClickListener != null && filterController != null) {
            buttonClickListener.onButtonClick(v.getId());
        }
    }
}
