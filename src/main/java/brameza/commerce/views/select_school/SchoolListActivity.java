/*
 * Fills a school-name list from LoginController.fetchSchoolList and acts on the tapped row.
 * schoolIds and schoolNames are appended together, so one position indexes both. The adapter wraps
 * schoolNames directly, so appending to it and calling notifyDataSetChanged is all a refresh
 * needs, whether the reply comes before or after the adapter is attached.
 */
package brameza.commerce.views.select_school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.ProfileController;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.model.SelectSchoolListInfo;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.MainActivity;

/**
 * 选择学校。返回 extras schoolname / schoolId；带 change_school=true 打开时（设置页切换学校），
 * 选中后载入该校配置并回到首页。学校列表来自服务器（LoginController.fetchSchoolList）。
 */
public class SchoolListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);
        final boolean changeSchool = getIntent().getBooleanExtra("change_school", false);
        final List<String> schoolIds = new ArrayList<>();
        final List<String> schoolNames = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, schoolNames);
        LoginController.getInstance().fetchSchoolList(new ResultCallback() {
            @Override
            public void onResult(int requestId, int result, Object obj) {
                // Any non-zero result shows obj's text as a toast and leaves the list empty, so no
                // row can be tapped.
                if (result != 0) {
                    ToastUtils.show(SchoolListActivity.this, obj.toString());
                    return;
                }
                // On success obj is treated as a list of SelectSchoolListInfo; the cast is
                // unchecked.
                for (SelectSchoolListInfo school : (List<SelectSchoolListInfo>) obj) {
                    schoolIds.add(school.schoolId);
                    schoolNames.add(school.schoolName);
                }
                adapter.notifyDataSetChanged();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_school);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String schoolId = schoolIds.get(position);
                if (changeSchool) {
                    // The new id is saved under School_id and then passed to
                    // ProfileController.loadAll before the home screen opens.
                    PrefsUtils.putString("School_id", schoolId);
                    ProfileController.getInstance().loadAll(schoolId);
                    startActivity(new Intent(SchoolListActivity.this, MainActivity.class));
                } else {
                    // Only this path sets a result; in the change_school path no result is set, so
                    // a caller waiting for one gets RESULT_CANCELED.
                    Intent data = new Intent();
                    data.putExtra("schoolname", schoolNames.get(position));
                    data.putExtra("schoolId", schoolId);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }
}
