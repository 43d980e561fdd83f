/*
 * Feeds a spinner with project names, one spiner_item row per ProjectInfo showing PrjName.
 * BaseAdapter's default getDropDownView calls getView, so the open dropdown uses this same row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.ProjectInfo;

import java.util.ArrayList;

public class ProjectAdapter2 extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<ProjectInfo> projects;
    public Context context;

    public ProjectAdapter2(Context ct, ArrayList<ProjectInfo> datas) {
        context = ct;
        inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.projects = datas;
    }

    /**
     * Swaps in the new list reference and redraws, so positions and ids afterwards refer to the
     * new list.
     */
    public void setProjects(ArrayList<ProjectInfo> datas) {
        this.projects = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is swapped or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectHolder holder = null;
        // The holder with its single TextView is created once per inflated row and then reused
        // through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spiner_item, parent, false);
            holder = new ProjectHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.spiner_txt);
            convertView.setTag(holder);
        } else {
            holder = (ProjectHolder) convertView.getTag();
        }
        ProjectInfo project = projects.get(position);

        holder.nameView.setText(project.PrjName);

        return convertView;
    }

    static class ProjectHolder {
        public TextView nameView;

    }

}
