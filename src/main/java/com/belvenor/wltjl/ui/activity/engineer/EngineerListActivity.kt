/*
 * Three-column grid of the services. A tap opens ExamineActivity with the tapped service's label
 * as "name".
 */
package com.belvenor.wltjl.ui.activity.engineer

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.belvenor.wltjl.R
import com.belvenor.wltjl.base.BaseActivity
import com.belvenor.wltjl.bean.PublicBean
import com.belvenor.wltjl.ui.activity.home.ExamineActivity
import com.belvenor.wltjl.ui.adapter.MineAdapter
import kotlinx.android.synthetic.main.activity_engineer_list.*

/** The engineer services; a tap opens the booking for that service. */
class EngineerListActivity : BaseActivity() {
    // The same list goes to the adapter, so an adapter position indexes it directly.
    private val services = listOf(
        PublicBean(R.drawable.img_mine_phone, "微信聊天记录恢复"),
        PublicBean(R.drawable.img_mine_private, "QQ聊天记录恢复"),
        PublicBean(R.drawable.img_mine_register, "钉钉聊天记录恢复")
    )
    private val mAdapter = MineAdapter()

    override fun layoutId(): Int = R.layout.activity_engineer_list

    override fun initData() {
    }

    override fun initView() {
        setTop("预约工程师")
        // Three columns, so the three services fill one row.
        rvEngineer.layoutManager = GridLayoutManager(this, 3)
        rvEngineer.adapter = mAdapter
        mAdapter.setList(services)
        // The label sent is services[position], which matches the row because both come from the
        // same list.
        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, ExamineActivity::class.java).putExtra("name", services[position].content))
        }
    }

    override fun start() {
    }
}
