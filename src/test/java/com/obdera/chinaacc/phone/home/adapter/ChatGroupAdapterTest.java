package com.obdera.chinaacc.phone.home.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The area list's grouping: one group per pinyin initial, groups and names in pinyin order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatGroupAdapterTest {

	@Test
	public void namesAreGroupedByInitialAndSortedByPinyin() {
		// Eight names make six groups: #, B, C, G, S, Z.
		List<String> names = Arrays.asList("深圳", "北京", "郴州", "上海", "长沙", "广州", "1号线", "bay");
		ChatGroupAdapter adapter = new ChatGroupAdapter(RuntimeEnvironment.getApplication(), names, null);

		assertEquals(6, adapter.getGroupCount());
		// "#" (no letter) sorts before the letters
		assertEquals(Arrays.asList("1号线"), adapter.getGroup(0));
		// a Latin name joins its letter; against a Chinese one it sorts by character code
		assertEquals(Arrays.asList("bay", "北京"), adapter.getGroup(1));
		// 郴 reads chen, so it stands alone under C.
		assertEquals(Arrays.asList("郴州"), adapter.getGroup(2));
		assertEquals(Arrays.asList("广州"), adapter.getGroup(3));
		// shang before shen
		assertEquals(Arrays.asList("上海", "深圳"), adapter.getGroup(4));
		// a character's first reading decides: 长 is zhang
		assertEquals(Arrays.asList("长沙"), adapter.getGroup(5));
		// The store's cache keeps the groups in the same order: S is the fifth, index 4.
		assertEquals(4, adapter.getStore().getCache().indexOfKey("S"));
	}
}
