/*
 * Binds AppInfo entries to rows of popup_choose_app_item, showing each app's icon and label and
 * tagging the label view with the package name.
 */
package com.melraria.ringingflashlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<String> {
    private List<AppInfo> apps;
    private Context context;

    /**
     * The labels list drives the ArrayAdapter's item count and getItem, while getView reads apps
     * at the same position, so both lists must hold matching entries in the same order.
     */
    public AppListAdapter(List<AppInfo> apps, List<String> labels,
            Context context) {
        super(context, R.layout.popup_choose_app_item, labels);
        this.apps = apps;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a reused row has every field
        // overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.popup_choose_app_item, parent, false);
        }

        ImageView imgApp = (ImageView)convertView.findViewById(R.id.imgApp);
        imgApp.setImageDrawable(this.apps.get(position).getIcon());
        TextView txtLabel = (TextView)convertView.findViewById(R.id.txtAppName);
        txtLabel.setText(this.apps.get(position).getLabel());
        txtLabel.setTag(this.apps.get(position).getPackageName());

        return convertView;
    }
}
