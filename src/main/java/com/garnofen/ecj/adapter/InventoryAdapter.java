/*
 * Shows Inventory records split into two tabs by status. filterInventories divides the full list
 * into status 1 (in progress) and everything else (completed), keeps one part as the displayed
 * list and writes both counts into the tab labels. getView binds each row and shows the submit,
 * add-farmer and farmer-list actions for status 1 rows, or the edit action for the rest. Taps go
 * to the InventoryActionListener supplied in the constructor, which does the actual work.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.db.entity.Inventory;
import com.garnofen.ecj.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InventoryAdapter extends BaseAdapter {
    private List<Inventory> inventories;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Context context;
    /**
     * Receives every row action. It must be non-null, because the click handlers call it without a
     * check.
     */
    private InventoryActionListener listener;

    public InventoryAdapter(Context context, InventoryActionListener listener) {
        this.inventories = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.context = context;
        this.listener = listener;
    }

    // Interface to handle inventory actions
    public interface InventoryActionListener {
        void onInventoryAction(View view, Inventory inventory);

        void onAddFarmer(View view, String inventoryId);

        void onViewFarmers(View view, String inventoryId);
    }

    /**
     * Must be given the whole unfiltered list each time, since the displayed list is rebuilt from
     * it. A currentTab of 1 selects in-progress rows, and any other value selects completed ones.
     * For example, statuses [1, 2, 1, 3] with tab 1 show two rows and set the labels to 采集中（2） and
     * 已完成（2）.
     */
    public void filterInventories(List<Inventory> allInventories, TextView tvInProgress, TextView tvCompleted, int currentTab) {
        List<Inventory> inProgressList = new ArrayList<>();
        List<Inventory> completedList = new ArrayList<>();
        int inProgressCount = 0;
        int completedCount = 0;

        for (Inventory inventory : allInventories) {
            if (inventory.getStatus() == 1) { //1采集中
                inProgressCount++;
                inProgressList.add(inventory);
            } else {
                completedCount++;
                completedList.add(inventory);
            }
        }

        if (currentTab == 1) {
            inventories = inProgressList;  // Show "In-Progress"
        } else {
            inventories = completedList;   // Show "Completed"
        }

        // Update counts for both tabs
        tvInProgress.setText("采集中（" + inProgressCount + "）");
        tvCompleted.setText("已完成（" + completedCount + "）");

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return inventories.size();
    }

    @Override
    public Object getItem(int position) {
        return inventories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InventoryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_inventory, null);
            holder = new InventoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InventoryViewHolder) convertView.getTag();
        }

        // Declared final so that each click listener below captures this row's Inventory. Recycled
        // rows get fresh listeners on every bind, so a reused view never acts on a stale record.
        final Inventory inventory = inventories.get(position);
        holder.inventoryNumText.setText("投保地址：" + inventory.getVillage());
        // getCreateTime is passed to SimpleDateFormat.format, so it must be a Date or a Number,
        // and it is shown as yyyy-MM-dd.
        holder.createTimeText.setText("创建时间：" + dateFormat.format(inventory.getCreateTime()));
        holder.remarkText.setText("备注：" + inventory.getRemark());
        holder.farmerNumText.setText("农户数量：" + inventory.getItemcnt() + "个");
        holder.insureNumText.setText("承保数量：" + inventory.getTotalarea() + "亩");

        // Conditionally hide buttons based on inventory status
        if (inventory.getStatus() == 1) {
            // Status is 1 (In Progress), show buttons
            holder.submitText.setVisibility(View.VISIBLE);
            holder.addFarmerText.setVisibility(View.VISIBLE);
            holder.farmerListText.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.GONE);
        } else {
            // Status is not 1 (Completed), hide buttons
            holder.submitText.setVisibility(View.GONE);
            holder.addFarmerText.setVisibility(View.GONE);
            holder.farmerListText.setVisibility(View.GONE);
            holder.editText.setVisibility(View.VISIBLE);
        }

        // Set onClickListeners for actions
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInventoryAction(v, inventory);
            }
        });
        holder.submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInventoryAction(v, inventory);
            }
        });

        // The farmer actions pass only the inventory id, not the whole record.
        holder.addFarmerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddFarmer(v, inventory.getId());
            }
        });

        holder.farmerListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewFarmers(v, inventory.getId());
            }
        });


        return convertView;
    }


    /**
     * Holds one row's views, found once per inflated layout and reused through the view tag.
     */
    public class InventoryViewHolder {
        private TextView inventoryNumText;
        private TextView createTimeText;
        private TextView remarkText;
        private TextView farmerNumText;
        private TextView insureNumText;
        private TextView addFarmerText;    // 添加农户按钮
        private TextView farmerListText;   // 农户清单按钮
        private TextView editText;         // 编辑按钮
        private TextView submitText;       // 提交按钮

        public InventoryViewHolder(View view) {
            inventoryNumText = (TextView) view.findViewById(R.id.tv_inventory_num);
            createTimeText = (TextView) view.findViewById(R.id.tv_creat_time);
            remarkText = (TextView) view.findViewById(R.id.tv_remark);
            farmerNumText = (TextView) view.findViewById(R.id.tv_farmer_num);
            addFarmerText = (TextView) view.findViewById(R.id.tv_add_farmer);
            farmerListText = (TextView) view.findViewById(R.id.tv_farmer_list);
            insureNumText = (TextView) view.findViewById(R.id.tv_insure_num);
            submitText = (TextView) view.findViewById(R.id.tv_submit);
            editText = (TextView) view.findViewById(R.id.tv_edit);
            DeviceUtils.limitDecimalInput(insureNumText);
        }
    }
}
