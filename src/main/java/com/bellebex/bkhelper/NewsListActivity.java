/*
 * Same viewer as AdActivity, but it reads the HTML from the "news" extra.
 */
package com.bellebex.bkhelper;

/**
 * 显示新闻内容，HTML通过"news"传入
 */
public class NewsListActivity extends AdActivity {

	@Override
	protected String extraName() {
		return "news";
	}
}
