package com.bellebex.bkhelper;

/**
 * 显示专业详细介绍，HTML通过"content"传入
 */
public class ZhuanyeDetailedActivity extends AdActivity {
}
