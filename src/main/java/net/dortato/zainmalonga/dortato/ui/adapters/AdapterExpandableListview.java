/*
 * Backs an ExpandableListView with a two-level list: each Cluster is a group row labelled with its
 * location and its own name, and each of its zones is a child row labelled with the zone name.
 * Tapping a child row's text hands that Zone to the OnItemSelectedListener given at construction.
 * Counts and rows are read from the held cluster list on every call rather than cached.
 */
package net.dortato.zainmalonga.dortato.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.pojos.Cluster;
import net.dortato.zainmalonga.dortato.model.pojos.Zone;

public class AdapterExpandableListview extends BaseExpandableListAdapter {

    Context context;
    List<Cluster> clusters;
    OnItemSelectedListener itemSelectedListener;
    /**
     * Obtained once from the context's system service so every row inflation reuses the same
     * inflater.
     */
    LayoutInflater inflater;

    public AdapterExpandableListview(Context _context, List<Cluster> _clusters, OnItemSelectedListener _itemSelectedListener) {
        this.context = _context;
        this.clusters = _clusters;
        this.itemSelectedListener = _itemSelectedListener;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return this.clusters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the cluster's zone list, so a cluster with an empty list
        // shows as a group with nothing under it.
        return this.clusters.get(groupPosition).getZones().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.clusters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.clusters.get(groupPosition).getZones().get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: an id names a row
        // slot, not a particular cluster.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the position inside its group only, so zone 0 of every cluster shares id
        // 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as it is and only its text is reset below; a fresh row is
        // inflated without a parent.
        if (convertView == null)
            view = inflater.inflate(R.layout.expandable_listview_group_view, null);
        else
            view = convertView;
        TextView clusterName = view.findViewById(R.id.textView);
        // The label joins the cluster's location name and the cluster name, for example location
        // "North" and cluster "A" give "North > A".
        clusterName.setText(String.format("%s > %s", clusters.get(groupPosition).getLocation().getName(), clusters.get(groupPosition).getName()));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null)
            rowView = inflater.inflate(R.layout.expandable_listview_child_view, null);
        else
            rowView = convertView;
        TextView view = rowView.findViewById(R.id.textView);
        // The zone is captured as final so the click listener below reports the zone this row
        // showed when it was bound.
        final Zone zone = this.clusters.get(groupPosition).getZones().get(childPosition);
        view.setText(zone.getName());
        // The listener sits on the text view, so only taps on the text fire it; a recycled row
        // gets a new listener that replaces the one for its previous zone.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelectedListener.onZoneItemSelected(zone);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callback through which the host learns which zone was tapped; the adapter itself never
     * closes or changes anything on a tap.
     */
    public interface OnItemSelectedListener {
        void onZoneItemSelected(Zone zone);
    }
}
