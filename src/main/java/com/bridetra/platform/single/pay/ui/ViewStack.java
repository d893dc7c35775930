/*
 * Stack of Views held in a LinkedList whose front is the top. addFirst pushes, first and
 * removeFirst read and pop the most recently added view, and last gives the oldest. Reads on an
 * empty stack return null or false instead of throwing. Tags are matched through their toString.
 */
package com.bridetra.platform.single.pay.ui;

import android.view.View;

import java.util.LinkedList;

public class ViewStack {
	  private LinkedList<View> views = new LinkedList<View>();
      /**
       * Returns the top view, or null when the stack is empty.
       */
      public View first(){
    	  if(!views.isEmpty()){
    	     return views.getFirst();
    	  }
          return null;
      }
      public View last(){
    	  if(!views.isEmpty()){
    	     return views.getLast();
    	  }
           return null;
     }
      public View removeFirst(){
    	  if(!views.isEmpty()){
    	     return views.removeFirst();
    	  }
    	  return null;
     }
      /**
       * Returns true for any non-null view when the stack is not empty, even if the view was not
       * in it; use isInStack to check membership.
       */
      public boolean removeView(View view){
    	  if(views.isEmpty()||view == null){
    		  return false;
    	  }
    	 views.remove(view);
    	 return true;
     }
      public boolean isEmpty(){
    	  return views.isEmpty();
      }
      
      /**
       * Null views are ignored, so the stack never holds null, and the getTag calls in the lookups
       * rely on that.
       */
      public void addFirst(View v){
    	 if(v!=null){
    		views.addFirst(v); 
    	 }
     }
      public void clear(){
    	  views.clear();
      }
      public int size(){
    	  return views.size();
      }
      
      /**
       * Returns the topmost matching view. tag must not be null once a tagged view is reached,
       * because tag.equals is called on it.
       */
      public View findViewByTag(String tag){
          for (int i = 0; i < views.size(); i++) {
            if( null!=views.get(i).getTag()&& tag.equals(views.get(i).getTag().toString())  ){
            	return views.get(i);
            }
		  }
    	  return null;
      }
      
	/**
	 * Returns a 1-based position, with 0 meaning not found. For example, a match at list index 2,
	 * third from the top, returns 3. A null tag never matches, so it returns 0.
	 */
	public int indexOfTag(String tag) {
		for (int i = 0; i < views.size(); i++) {
			Object viewTag = views.get(i).getTag();
			if (viewTag != null && viewTag.toString().equals(tag)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** Whether the view is in the stack (false for null). */
	public boolean isInStack(View view) {
		return view != null && views.contains(view);
	}
}
