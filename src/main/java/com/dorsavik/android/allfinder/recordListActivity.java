/*
 * Lists the stored lost records with a checkbox on each row, so the user can delete the selected
 * ones or all of them. Each resume reloads the records, hands the list to a fresh adapter and
 * keeps a second list built at load time as a snapshot. Deletions only edit the adapter's list in
 * memory; onPause writes the result back by deleting every snapshot record from the database and
 * re-adding each record still listed. The select-all checkbox, its label, row clicks and the
 * delete button keep the adapter's position-to-checked map, the select-all state and the button's
 * enabled state in step.
 */
package com.dorsavik.android.allfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class recordListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final static String TAG = "recordListActivity";

	private ListView recordListLV;
	private CheckBox selectAll;
	private TextView selectTextView;
	private Button contactsDelBtn;

	private ContactsDeleteListItemViews holderViews;

    /**
     * This is the same list object the adapter holds as curArrayList, so removals in the adapter
     * also change it.
     */
    private ArrayList<LostRecordData> recordlistDatas;
    /**
     * A separate list filled at load time; onPause uses it to delete what was stored before any
     * edits.
     */
    private ArrayList<LostRecordData> recordlistDatasBack;
	private recordListAdapter mRecordListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        DebugLogger.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordlist_activity);

		recordListLV = (ListView) findViewById(R.id.recordlist_lv);
		contactsDelBtn = (Button) findViewById(R.id.recordlist_delete_btn);
		selectTextView = (TextView) findViewById(R.id.recordlist_header)
				.findViewById(R.id.select_txt);
		selectAll = (CheckBox) findViewById(R.id.recordlist_header)
				.findViewById(R.id.select_all);

		recordListLV.setOnItemClickListener(this);
		contactsDelBtn.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		selectTextView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
        DebugLogger.d(TAG,"onResume");
		super.onResume();

		refreshData();
	}

	/**
	 * Building a new adapter here also resets every row to unchecked, so selections do not survive
	 * a pause.
	 */
	private void refreshData() {
		LostRecordDBManager mLostDB = new LostRecordDBManager(this);
		recordlistDatas = mLostDB.findAll();
		recordlistDatasBack = cloneList(recordlistDatas);
		mRecordListAdapter = new recordListAdapter(this, recordlistDatas);
		recordListLV.setAdapter(mRecordListAdapter);
		mLostDB.closeDB();
	}
	
	/**
	 * Builds a new list and fills it with clone() of each element, in the same order.
	 */
	private ArrayList<LostRecordData> cloneList(ArrayList<LostRecordData> recordArrayLists){
		ArrayList<LostRecordData> cloneArrayList = new ArrayList<LostRecordData>();
		
		for(int i=0;i < recordArrayLists.size();i++){
			cloneArrayList.add(recordArrayLists.get(i).clone());
		}
		
		return cloneArrayList;
	}

	@Override
	protected void onDestroy() {
        DebugLogger.d(TAG,"onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
        DebugLogger.d(TAG,"onPause");
		super.onPause();
		
		LostRecordDBManager mLostDB = new LostRecordDBManager(this);
		
		// First pass removes the snapshot taken at load time; second pass adds back what remains
		// in the adapter, leaving the table matching the edited list.
		for(int i=0;i<recordlistDatasBack.size();i++){
			LostRecordData backRecord = recordlistDatasBack.get(i);
			mLostDB.deleteLostRecord(backRecord);
            DebugLogger.d(TAG, "delete record: " + backRecord.toString());
		}
		
		for(int i=0;i<mRecordListAdapter.curArrayList.size();i++){
			LostRecordData curRecord = mRecordListAdapter.curArrayList.get(i);
			mLostDB.addLostRecord(curRecord);
            DebugLogger.d(TAG, "add record: " + curRecord.toString());
		}
		
		mLostDB.closeDB();
	}

	@Override
	protected void onStart() {
		super.onStart();
        DebugLogger.d(TAG,"onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
        DebugLogger.d(TAG,"onStop");
	}

	/**
	 * selectedMap maps each row position to its checked state; it must hold a key for every
	 * position from 0 to size-1 because getView unboxes the value.
	 */
	class recordListAdapter extends BaseAdapter {
        ArrayList<LostRecordData> curArrayList;
		Map<Integer, Boolean> selectedMap;

		public recordListAdapter(Context context, ArrayList<LostRecordData> arraylist) {
            curArrayList = arraylist;

			selectedMap = new HashMap<Integer, Boolean>();

			for (int i = 0; i < arraylist.size(); i++) {
				selectedMap.put(i, false);
			}
		}

		@Override
		public int getCount() {
            return curArrayList.size();
		}

		@Override
		public Object getItem(int position) {
            return curArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered; a recycled view already
			// carries its holder as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(recordListActivity.this)
						.inflate(R.layout.recordlist_item, null);
				holderViews = new ContactsDeleteListItemViews();
				holderViews.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holderViews.delCheckBox = (CheckBox) convertView
						.findViewById(R.id.delete_list_item);
				convertView.setTag(holderViews);
			}

			LostRecordData mRecord = curArrayList.get(position);
			ContactsDeleteListItemViews holderViews = (ContactsDeleteListItemViews) convertView
					.getTag();
			String name = mRecord.getLostDevName();
			// Each row shows the device name above the lost time, as the map's marker titles do.
			name = name+"\n"+mRecord.getLostTime();
			holderViews.nameView.setText(name);
			holderViews.delCheckBox.setChecked(selectedMap.get(position));

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.recordlist_delete_btn:
			new AlertDialog.Builder(this).setTitle(R.string.clearConfirmation_title)
					.setMessage(R.string.clearConfirmation).setNegativeButton(
							android.R.string.cancel, null).setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
                                    DebugLogger.d(TAG, "recordlist_delete_btn: setPositiveButton");
									// Some row is unchecked, so only checked rows go: with three
									// rows checked as true, false, true, i=2 removes the third
									// row, i=1 is skipped, i=0 removes the first, leaving one row.
									if (mRecordListAdapter.selectedMap.containsValue(false)) {
										// walk backwards so removals don't shift unvisited positions
										for (int i = mRecordListAdapter.getCount() - 1; i >= 0; i--) {
                                            DebugLogger.d(TAG, "getCount : " + mRecordListAdapter.getCount());
                                            DebugLogger.d(TAG, "ready delete : " + i);
											if (mRecordListAdapter.selectedMap.get(i)) {
                                                DebugLogger.d(TAG, "start delete : " + i);
                                                DebugLogger.d(TAG, "start delete lost time: " + mRecordListAdapter.curArrayList.get(i).getLostTime());
												mRecordListAdapter.curArrayList.remove(i);
											}
                                            DebugLogger.d(TAG, "getCount : " + mRecordListAdapter.getCount());
                                        }
										// Positions shifted after removal, so the map is rebuilt
										// with one false entry per remaining row.
										mRecordListAdapter.selectedMap.clear();
										for (int i = 0; i < mRecordListAdapter.getCount(); i++) {
											mRecordListAdapter.selectedMap.put(i, false);
										}
									} else {
										// Every row was checked, or the map is empty; since
										// curArrayList and recordlistDatas are the same list, this
										// empties it.
										mRecordListAdapter.curArrayList.removeAll(recordlistDatas);
										mRecordListAdapter.selectedMap.clear();
									}
									
									// After either branch nothing is selected, so select-all is
									// unchecked and the delete button disabled.
									mRecordListAdapter.notifyDataSetChanged();
									selectAll.setChecked(false);
									contactsDelBtn.setEnabled(false);
								}
							}).setCancelable(true).create().show();
			return;

		// No break: tapping the label flips the checkbox and then falls into the select_all case
		// to apply the new state to every row.
		case R.id.select_txt:
                DebugLogger.i(TAG, "select_txt click");
			if (selectAll.isChecked()) {
                DebugLogger.i(TAG, "select_txt click false");
				selectAll.setChecked(false);
			} else {
                DebugLogger.i(TAG, "select_txt click true");
				selectAll.setChecked(true);
			}

		// Sets every row to the checkbox's current state and enables the delete button only when
		// rows were selected.
		case R.id.select_all:
			if (selectAll.isChecked()) {
				for (int i = 0; i < mRecordListAdapter.getCount(); i++) {
					mRecordListAdapter.selectedMap.put(i, true);
				}
				contactsDelBtn.setEnabled(true);
			} else {
				for (int i = 0; i < mRecordListAdapter.getCount(); i++) {
					mRecordListAdapter.selectedMap.put(i, false);
				}
				contactsDelBtn.setEnabled(false);
			}
			mRecordListAdapter.notifyDataSetChanged();
			return;
		}

	}

	private final class ContactsDeleteListItemViews {
		TextView nameView;
		CheckBox delCheckBox;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
        DebugLogger.i(TAG, "onItemClick");
		// The tapped row's holder comes from the tag set in getView; toggling its checkbox gives
		// the new state recorded for this position.
		ContactsDeleteListItemViews holderViews = (ContactsDeleteListItemViews) view
				.getTag();
		holderViews.delCheckBox.toggle();
		mRecordListAdapter.selectedMap.put(position, holderViews.delCheckBox
				.isChecked());
		mRecordListAdapter.notifyDataSetChanged();
		// Select-all stays checked only while no row is unchecked, and delete is enabled while at
		// least one row is checked.
		if (mRecordListAdapter.selectedMap.containsValue(false)) {
			selectAll.setChecked(false);
		} else {
			selectAll.setChecked(true);
		}

		if (mRecordListAdapter.selectedMap.containsValue(true)) {
			contactsDelBtn.setEnabled(true);
		} else {
			contactsDelBtn.setEnabled(false);
		}
	}

}
