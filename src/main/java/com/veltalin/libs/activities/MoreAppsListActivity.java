/*
 * Lists the promoted apps as two-line rows of title and description, and hands the tapped one to
 * the application's openApp.
 */
package com.veltalin.libs.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltalin.libs.ApplicationListener;
import com.veltalin.libs.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps of the config package, a title and description each; a tap opens that app.
 */
public class MoreAppsListActivity extends ListActivity {
	private List apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A copy is taken so adapter positions keep matching apps even if the application's list
		// changes later. Every item must be an AppInfo, or the cast below throws.
		apps = new ArrayList(((ApplicationListener) getApplication()).getAppList());
		List<String> rows = new ArrayList<String>();
		for (Object item : apps) {
			AppInfo app = (AppInfo) item;
			rows.add(app.title + "\n" + app.description);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		((ApplicationListener) getApplication()).openApp(this, (AppInfo) apps.get(position));
	}
}
