/*
 * Shows saved accounts as a list, one row per User with its name and a close icon, and deletes an
 * account when that icon is tapped. getView inflates a row or reuses one through its ViewHolder
 * tag, then binds a click handler for the current position. deleteItem clears the matching saved
 * login from the "deepsea" preferences, deletes the name from the user table, removes the entry
 * from the list and refreshes the view. The list is the caller's own ArrayList, so removals made
 * here show up for the caller too.
 */
package com.dornebex.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.usercenter.LoginLayout;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.User;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
	
	/**
	 * Stored by reference from the constructor; getCount, getView and deleteItem all index into
	 * it, so a position stays valid only until the next removal.
	 */
	public ArrayList<User> list;
	
	private Context context;
	
	private LayoutInflater mInflater = null;
	
	DatabaseHelper dbHelper;
	
	/**
	 * Used only to show its noAccountText once the last entry has been deleted.
	 */
	private LoginLayout loginLayout;
    
    public UserListAdapter(LoginLayout llayout,Context context,ArrayList<User> list){
    	this.context=context;
    	this.list=list;
    	mInflater = LayoutInflater.from(context);
    	this.loginLayout=llayout;
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the User, so a caller that needs the account
	 * must read list directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		 // Inflating with the parent but attachToRoot false applies the parent's layout params
		 // without adding the row; the list view adds the row itself.
		 if (convertView == null) {
			// 使用自定义的sh_list_item作为Layout
	            convertView = mInflater.inflate(ResourceUtil.getLayoutId(context, "sh_list_item"), parent,false);
	            // 减少findViewById的次数
	            holder = new ViewHolder();
	            // 初始化组件
	            holder.accountName = (TextView) convertView.findViewById(ResourceUtil.getId(context, "history_account"));
	 
	            holder.closeItem = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "item_close"));
	 
	            // 赋值(set到标记)
	            convertView.setTag(holder);
	        } else {
	            // 取出holder
	            holder = (ViewHolder) convertView.getTag();
	        }
		 
		 // 复用的view也要绑定当前位置
		 holder.closeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 deleteItem(position);
				}
			});
		 
		 //设置数据
		 holder.accountName.setText(list.get(position).uname);		
		return convertView;
	}
    
	
    /**
     * Order matters here: the name is read before list.remove shifts later entries, and
     * notifyDataSetChanged runs last so each row is rebound with a listener for its new position.
     */
    private void deleteItem(int position) {
    	String uname=list.get(position).uname;
        // 在这里实现删除单条记录
        SharedPreferences sp = context.getSharedPreferences("deepsea",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The saved username and password are cleared only when they belong to the deleted
        // account, so deleting any other account keeps the saved login; commit writes them out
        // before returning.
        if (uname.equals(sp.getString("username", ""))) {
            editor.remove("username");
            editor.remove("password");
            editor.commit();
        }
        
        dbHelper=new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete from user where name = ?";
        // The ? placeholder binds the name as an argument, and every row with that name is
        // deleted.
        db.execSQL(sql, new Object[]{list.get(position).uname});
        db.close();
        // remove(int) shifts later entries down; for example, deleting position 1 of [a, b, c]
        // leaves [a, c], with c now at position 1.
        list.remove(position);
        // When the last account is gone, loginLayout.noAccountText is shown.
        if(list.size()==0){
        	loginLayout.noAccountText.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged(); 
 
    }
 
    // sh_list_item布局文件中的各种组件
    class ViewHolder {
        // 账号名称
        TextView accountName;
        // 关闭item按钮
        ImageView closeItem;
    }

}
