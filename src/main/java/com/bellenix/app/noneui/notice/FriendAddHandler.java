/*
 * Parses a friend-add notice, then forces category 2 and a fixed title. It chooses the title and
 * content from the response code, and hands the raw json to startDbTask only when the base parse
 * succeeded.
 */
package com.bellenix.app.noneui.notice;

import com.bellenix.app.noneui.MyApplication;

public class FriendAddHandler extends NoticeResponseMsg
{
	public boolean initFromMessage(String json)
	{
		boolean result = super.initFromMessage(json);
		this.category = 2;
		this.title = "好友添加";
		// A content of exactly "o" becomes the request text; the response-code branch below then
		// sets content again through setContent.
		if (this.content.equals("o"))
		{
			this.content = "申请添加你为好友";
		}
		if (getResponseCode() == 0)
		{
			setTitle("同意添加好友");
			setContent("接受了你的好友添加");
		}
		else
		{
			setTitle("拒绝添加好友");
			setContent("拒绝了你的好友申请");
		}
		if (result)
		{
			MyApplication.getInstance().startDbTask(null, 0, 181, null, json);
		}
		return result;
	}

}
