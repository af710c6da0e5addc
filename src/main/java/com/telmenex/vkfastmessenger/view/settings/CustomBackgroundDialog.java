/*
 * Shows a grid of nine background drawables, with the constructor's resource id highlighted.
 * Tapping a cell highlights it; after 500 ms the selected id is passed to
 * BackgroundActivity.setCustomBackground and the dialog is dismissed. The inner adapter keeps the
 * selection as one flag per item. setSelection writes these flags, and getSelectedDrawableResId
 * reads them back inside the delayed runnable.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;

import java.util.ArrayList;
import java.util.List;

public class CustomBackgroundDialog extends BaseDialog<BackgroundActivity> {
    /**
     * Nullable because the binder looks this view up as optional, and onCreate skips all grid
     * setup when it is null.
     */
    @Nullable
    @Bind(R.id.custom_background_dialog_content_grid_view)
    GridView gridView;

    /**
     * Resource id to highlight when the dialog opens; if no item has this id, nothing starts
     * highlighted.
     */
    private final int drawableResId;

    public CustomBackgroundDialog(BackgroundActivity baseActivity, @DrawableRes int drawableResId) {
        super(baseActivity);
        this.drawableResId = drawableResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        if (gridView != null) {
            final MyAdapter adapter = new MyAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Highlighting first lets the tapped cell show the accent color during the
                    // delay. The runnable reads the selection when it runs, so it returns the most
                    // recently tapped item.
                    adapter.setSelection(position);
                    //dismiss dialog shortly after selection
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBaseActivity().setCustomBackground(adapter.getSelectedDrawableResId());
                            dismiss();
                        }
                    }, 500);
                }
            });
            // Runs after setAdapter so that the notifyDataSetChanged inside setSelection redraws
            // the grid with the initial highlight.
            adapter.setSelectedDrawableResId(drawableResId);
        }
    }

    @Override
    protected void onDismiss() {
        getBaseActivity().onDismissCustomBackgroundDialog();
    }

    @Override
    protected String getTitle() {
        return getBaseActivity().getString(R.string.mi_background_custom);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.custom_background_dialog_content;
    }


    /**
     * Items stay in a fixed order, so a grid position equals an index in items. getItemId returns
     * the drawable resource id rather than the position.
     */
    private class MyAdapter extends BaseAdapter {

        private List<MyAdapterHolder> items = new ArrayList<>();

        public MyAdapter() {
            items.add(new MyAdapterHolder(R.drawable.bg_000));
            items.add(new MyAdapterHolder(R.drawable.bg_001));
            items.add(new MyAdapterHolder(R.drawable.bg_002));
            items.add(new MyAdapterHolder(R.drawable.bg_003));
            items.add(new MyAdapterHolder(R.drawable.bg_004));
            items.add(new MyAdapterHolder(R.drawable.bg_005));
            items.add(new MyAdapterHolder(R.drawable.bg_006));
            items.add(new MyAdapterHolder(R.drawable.bg_007));
            items.add(new MyAdapterHolder(R.drawable.bg_008));
        }

        @Override
        public int getCount() { return items.size(); }

        @Override
        public Object getItem(int position) { return items.get(position); }

        @Override
        public long getItemId(int position) { return items.get(position).resId; }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewGroup result;
            if(view == null) {
                result = (ViewGroup)getLayoutInflater().inflate(R.layout.custom_background_dialog_content_item, null);
            } else {
                // A reused view may still show another position, so both the background color and
                // the image below are reset on every call.
                result = (ViewGroup) view;
            }

            //selected state
            result.setBackgroundColor(ContextCompat.getColor(getContext(),
                    items.get(position).selected ? R.color.colorAccent : R.color.transparent));
            //image
            ImageView imageView = (ImageView)result.findViewById(R.id.custom_background_dialog_content_item_image_view);
            imageView.setImageResource(items.get(position).resId);

            return result;
        }

        /**
         * Makes pos the only selected item, and a pos outside 0..size-1 clears every flag. For
         * example, setSelection(2) leaves only items.get(2).selected true, then
         * notifyDataSetChanged redraws the highlight.
         */
        public void setSelection(int pos) {
            for(int i = 0; i < items.size(); i++) { items.get(i).selected = (i == pos); }
            notifyDataSetChanged();
        }

        /**
         * Returns the first selected item's resource id. With no selection, it passes a
         * RuntimeException to ThrowableManager.process and returns 0.
         */
        @DrawableRes
        public int getSelectedDrawableResId() {
            for(MyAdapterHolder item : items) {
                if(item.selected) {return item.resId;}
            }
            ThrowableManager.process(new RuntimeException("The custom background was " +
                    "not selected"));
            return 0;
        }

        /**
         * Selects the first item whose resId matches; an unmatched id changes nothing, so any
         * earlier selection stays.
         */
        public void setSelectedDrawableResId(@DrawableRes int drawableResId) {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).resId == drawableResId) {
                    setSelection(i);
                    break;
                }
            }
        }

        private class MyAdapterHolder {
            @DrawableRes
            int resId;
            boolean selected;

            public MyAdapterHolder(int resId) { this.resId = resId; }
        }
    }
}
