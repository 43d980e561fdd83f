/*
 * Lists ExceptionData entries, each showing a project name and a device error count. The list
 * passed in is used directly as the backing data. Rows are reused through a tag-stored
 * ExceptionHolder, so findViewById runs only when a row is first inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.klcxkj.xkpsdk.R;
import com.klcxkj.xkpsdk.databean.ExceptionData;

import java.util.ArrayList;

public class ExceptionAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<ExceptionData> exceptions;

    public ExceptionAdapter(Context context, ArrayList<ExceptionData> eList){
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        exceptions = eList;
    }

    @Override
    public int getCount() {
        // The count comes straight from the shared list. Callers that change it must call
        // notifyDataSetChanged so the list view stays in step.
        return exceptions.size();
    }

    @Override
    public Object getItem(int i) {
        return exceptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ExceptionHolder holder = null;
        if(view == null){
            // Passing the parent with attach set to false applies the parent's layout params
            // without adding the row itself.
            view = inflater.inflate(R.layout.exception_item, viewGroup, false);
            holder = new ExceptionHolder();
            holder.projectNameText = (TextView)view.findViewById(R.id.exception_project_name_txt);
            holder.countText = (TextView)view.findViewById(R.id.exception_count_txt);
            view.setTag(holder);
        }else{
            holder = (ExceptionHolder)view.getTag();
        }

        ExceptionData data = exceptions.get(i);
        holder.projectNameText.setText(data.PrjName);
        // Concatenating with "" turns the count into a String, so setText treats it as text and
        // not as a resource id.
        holder.countText.setText(""+data.DevErrCount);

        return view;
    }

    /**
     * A holder is attached to each row as its tag.
     */
    static class ExceptionHolder{
        public TextView projectNameText;
        public TextView countText;
    }
}
