/*
 * Lets a teacher pick one of their classes, see that class's parents, and tap a parent to open a
 * private chat. initMenu requests the teacher's classes and fills the spinner with them. Choosing
 * a class calls changeParentList, which requests that class's parents and swaps them into the
 * adapter built by initAdapter. The class and parent lists are fields shared by the network
 * callbacks, the spinner listener and the click listener, so positions index the most recently
 * loaded data.
 */
package com.ixlarix.campus4teacher;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.arclibrary.ApiUtil;
import com.example.arclibrary.bean.ClassList;
import com.example.arclibrary.bean.ParentList;
import com.example.arclibrary.util.SPUtils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ixlarix.campus4teacher.adapter.ParentAdapter;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendListActivity extends AppCompatActivity {

    private RecyclerView rvList;
    private BaseQuickAdapter adapter;
    /**
     * Starts as null and is replaced only by a non-empty parent response; the click listener
     * indexes it by adapter position.
     */
    private List<ParentList.DataBean> parentList;
    private List<ClassList.DataBean> classList;
    /**
     * Built in the same order as classList, so a spinner position is also a classList index.
     */
    private ArrayList<String> classStrings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        rvList = findViewById(R.id.rv_list);
        // initMenu only starts an asynchronous request, so the adapter set up below already exists
        // before any response reaches the callbacks.
        initMenu();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
    }


    private void initAdapter() {
        adapter = new ParentAdapter(R.layout.friend_item, parentList);
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens a RongIM private chat with the fixed target id "P5", passing the tapped
                // parent's username as the title.
                RongIM.getInstance().startPrivateChat(FriendListActivity.this,"P5",parentList.get(position).getUsername());
            }
        });
        rvList.setAdapter(adapter);
    }

    private void initMenu() {
        final MaterialSpinner spinner = findViewById(R.id.spinner);
        // 教师 id 与 token 取自设置 teacherId、token，默认为内置的教师 884
        ApiUtil.getAllClassInfoByTeacherId((Long) SPUtils.get(this, "teacherId", 884L), (String) SPUtils.get(this, "token", "123456789")).enqueue(new Callback<ClassList>() {
            @Override
            public void onResponse(Call<ClassList> call, Response<ClassList> response) {
                ClassList body = response.body();
                // A null body or an empty list leaves the spinner unchanged, and the failure
                // callback below also does nothing.
                if (body != null && body.getData() != null && body.getData().size() > 0) {
                    classList = body.getData();
                    classStrings = new ArrayList<>();
                    for (ClassList.DataBean dataBean : classList) {
                        classStrings.add(dataBean.getCoursesName());
                    }
                    spinner.setItems(classStrings);
                    spinner.setSelectedIndex(0);
                }
            }

            @Override
            public void onFailure(Call<ClassList> call, Throwable t) {

            }
        });
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The item string is ignored; the position picks the class whose id is sent in the
                // parent request.
                changeParentList(position);
            }
        });

    }

    private void changeParentList(int position) {
        ClassList.DataBean dataBean = classList.get(position);
        ApiUtil.getAllParentInfoByclassesId(dataBean.getId(), (String) SPUtils.get(this, "token", "123456789")).enqueue(new Callback<ParentList>() {
            @Override
            public void onResponse(Call<ParentList> call, Response<ParentList> response) {
                ParentList body = response.body();
                // Only a non-empty list replaces parentList and the adapter data; otherwise both
                // keep their previous contents.
                if (body != null && body.getData() != null && body.getData().size() > 0) {
                    parentList = body.getData();
                    adapter.setNewData(parentList);
                    adapter.notifyLoadMoreToLoading();
                }
            }

            @Override
            public void onFailure(Call<ParentList> call, Throwable t) {

            }
        });
    }
}
