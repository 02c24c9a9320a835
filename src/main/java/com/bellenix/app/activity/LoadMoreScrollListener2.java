/*
 * Loads older chat messages when the list comes to rest at its top. On every scroll state change
 * it also removes the activity's pending runnable from its handler.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.widget.AbsListView;

import com.easemob.chat.EMMessage;

import java.util.List;

class LoadMoreScrollListener2 implements AbsListView.OnScrollListener {
    final RtvActivity activity;
    
    LoadMoreScrollListener2(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
      switch(arg1) {   
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
    	  // Runs only when the first row is visible, no load is in progress and the last page came
    	  // back full.
    	  if (arg0.getFirstVisiblePosition() == 0 && !activity.isLoading && activity.haveMoreData) {
    	  //	你可以转圈圈
    		  activity.loadingView.setVisibility(View.VISIBLE);
    		  
    		  // 获取更多消息
    		  List<EMMessage> messages = null;
    		  try {
    			  if (activity.chatType == 1)
    				  messages = activity.conversation.loadMoreMsgFromDB(activity.chatAdapter.getMessage(0).getMsgId(), 20);
    			  else
    				  messages = activity.conversation.loadMoreGroupMsgFromDB(activity.chatAdapter.getMessage(0).getMsgId(), 20);
    		  } catch (Exception e1) {
    			  activity.loadingView.setVisibility(View.GONE);
    			  // This break leaves the switch, so on failure the pending-runnable cleanup below
    			  // is skipped.
    			  break;
    		  }
    		  try {
    			  Thread.sleep(300);
    		  } catch (InterruptedException e) {
    		  }

    		  if (messages.size() != 0) {
    			  // 刷新ui
    			  activity.chatAdapter.notifyDataSetChanged();

    			  // Selecting index size-1 keeps the old top message in view. After 20 new rows
    			  // the old top sits at 20, and row 19 is selected.
    			  activity.listView.setSelection(messages.size() - 1);
    			  
    			  // A short page, say 7 messages, means the history is used up, so no further
    			  // loads are tried.
    			  if (messages.size() != 20)
    				  activity.haveMoreData = false;

    		  } else {
    			  activity.haveMoreData = false;
    		  }
    		  activity.loadingView.setVisibility(View.GONE);
    		  activity.isLoading = false;
    	  }
    	  // falls through
      default: 
    	  if (activity.pendingRunnable!=null&&activity.handler!=null) {
    		  activity.handler.removeCallbacks(activity.pendingRunnable);
    		  activity.pendingRunnable=null;
    	  }
        break;  
      }  
      
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
    	
    }  
  }
