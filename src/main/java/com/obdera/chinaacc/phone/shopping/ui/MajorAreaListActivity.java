/*
 * Hosts the major-area list fragment under a title taken from the "Major_Name" extra, with a fixed
 * default. It passes on "Major_Id", which is -1 when absent.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.R;

public class MajorAreaListActivity extends BaseShoppingCartTitleActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String majorName = this.getIntent().getStringExtra("Major_Name");
		if(majorName!=null){
			titleBar.setTitle(majorName);
		}else{
			titleBar.setTitle("会计从业");
		}
		// The fragment is only added on first creation, so a restored activity does not get a
		// duplicate.
		if(null==savedInstanceState) {
			MajorAreaListFragment fragment=new MajorAreaListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("MajorName", "会计从业");
			bundle.putInt("Major_Id", this.getIntent().getIntExtra("Major_Id", -1));
			fragment.setArguments(bundle);
				this.getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).commitAllowingStateLoss();
		}		
	}

}
