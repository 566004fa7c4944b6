/*
 * Creates dialog views by reflection and keeps a stack of dialogs that have been pushed into it.
 * The startDialogView overloads look up a public constructor that takes a Context, optionally with
 * an int theme or a Bundle, or they first load the class by name; they then instantiate it and log
 * it. Each caught failure is printed and swallowed, and only startDialogViewFeedbackView returns
 * the instance, or null. The stack is separate from creation and is built lazily on the first
 * pushOneDialogView. The pop methods only take entries out of it, while dismissDialogView also
 * calls dismissDiglogView. A single shared instance comes from getInstance.
 */
package com.dornebex.manager;

import android.content.Context;
import android.os.Bundle;

import com.dornebex.base.BaseDialogView;
import com.dornebex.util.SHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

/**
 * 用对话框对象的管理，对话框对象堆栈的管理。出栈，入栈。
 */
public class SHDialogManager {

    //单例管理
    private volatile static SHDialogManager shDialogManager = null;

    /**
     * Double-checked locking: the volatile field publishes a fully built instance to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static SHDialogManager getInstance(){
        if(shDialogManager == null){
            synchronized (SHDialogManager.class){
                if (shDialogManager ==null){
                    shDialogManager = new SHDialogManager();
                }
            }
        }
        return shDialogManager;
    }

    /**
     * 启动对话框。
     * @param dialogViewName 要启动的对话框名字
     */
    public void startDialogView(Context context,Class dialogViewName) {
        // The new object is neither stored nor returned; only its class name is logged.
        // getConstructor finds public constructors only, so a class lacking a public (Context)
        // constructor ends in the NoSuchMethodException branch, and anything the constructor
        // throws arrives wrapped in InvocationTargetException.
        SHLog.i("startDialogView = " + dialogViewName);
        try {
            Constructor constructor = dialogViewName.getConstructor(Context.class);
            Object object =  constructor.newInstance(context);
            SHLog.i("startDialogView = " + object.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动对话框。
     * @param dialogViewName 要启动的对话框名字
     */
    public void startDialogView(Context context,Class dialogViewName,int theme) {
        SHLog.i("startDialogView = " + dialogViewName);
        try {
            // The constructor must declare a primitive int; one taking Integer does not match
            // int.class and ends in NoSuchMethodException.
            Constructor constructor = dialogViewName.getConstructor(Context.class, int.class);
            Object object = constructor.newInstance(context, theme);
            SHLog.i("startDialogView = " + object.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动对话框。
     * @param dialogViewName 要启动的对话框名字
     */
    public void startDialogView(Context context,Class dialogViewName,Bundle bundle) {
        //启动相关界面的时候，传递上一个界面传过来的数据。
        SHLog.i("startDialogView = " + dialogViewName);
        try {
            // The Bundle reaches the constructor unchanged, and a null Bundle is passed through as
            // null.
            Constructor constructor = dialogViewName.getConstructor(Context.class,Bundle.class);
            Object object =  constructor.newInstance(context, bundle);
            SHLog.i("startDialogView = " + object.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动对话框。
     * @param dialogViewName 要启动的对话框名字
     */
    public void startDialogViewWithViewName(Context context,String dialogViewName) {
        SHLog.i("startDialogView = " + dialogViewName);
        try {
            // Needs the fully qualified class name; an unknown name ends in ClassNotFoundException
            // and nothing is created.
            Class<?> classType = Class.forName(dialogViewName);// 获取该类型
            Constructor<?> constructor = classType.getConstructor(Context.class);
            Object object =  constructor.newInstance(context);
            SHLog.i("startDialogView = " + object.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动对话框并返回该对话框，失败时返回null。
     * @param dialogViewName 要启动的对话框名字
     */
    public BaseDialogView startDialogViewFeedbackView(Context context,Class dialogViewName) {
        SHLog.i("startDialogView = " + dialogViewName);
        try {
            Constructor constructor = dialogViewName.getConstructor(Context.class);
            Object object =  constructor.newInstance(context);
            SHLog.i("startDialogView = " + object.getClass().getName());
            // A class that builds but is not a BaseDialogView throws ClassCastException here,
            // which none of the catch blocks handle.
            return ((BaseDialogView)object);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so callers must check the result for
        // null.
        return null;
    }


    /////////////////////堆栈管理/////////////////////////
    private Stack<BaseDialogView> dialogViewStack;

    //push 是入栈,  正常情况下最后启动的对话框，在堆栈的最顶端。
    public void pushOneDialogView(BaseDialogView dialogView) {
        // Before the first push the stack is null; the other methods treat that as empty, but
        // getLastDialogView would throw NullPointerException.
        if (dialogViewStack == null){
            dialogViewStack  = new Stack<BaseDialogView>();
        }
        dialogViewStack.push(dialogView);
        SHLog.i("dialogViewStack size = "+ dialogViewStack.size());
    }

    //pop 是出栈，把对话框从堆栈中移除，不关闭对话框。
    public void popOneDialogView(BaseDialogView dialogView) {
        if((dialogViewStack != null) && (dialogViewStack.size() > 0) && (dialogView!=null) ){
            SHLog.i("dialogView = " + dialogView.getClass().getName());
            // Stack.remove(Object) drops the first equal entry counting from the bottom, so it
            // works for a dialog anywhere in the stack. If the same dialog was pushed twice, the
            // lower copy goes first; the dialog itself stays open.
            dialogViewStack.remove(dialogView);
        }
    }

    //获取栈顶对话框
    public BaseDialogView getLastDialogView(){
        // Returns the top entry, but throws NoSuchElementException on an empty stack and
        // NullPointerException before the first push, so callers check size first.
        return dialogViewStack.lastElement();
    }

    /**
     * Returns 0 when nothing has ever been pushed.
     */
    public int getDialogViewStackSize(){
        int size = 0;
        if(dialogViewStack != null){
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            return dialogViewStack.size();
        } else {
            return size;
        }
    }

    //popMultipleDialogView 从栈顶依次移除对话框。
    public void popMultipleDialogView(int number) {
        if(dialogViewStack != null) {
            BaseDialogView dialogView;
            SHLog.i("dialogViewStack size = "+ dialogViewStack.size());
            // An entry is removed only while the size exceeds the current count, so at least one
            // entry always stays. With 3 entries and number 2, count 2 removes one (3 > 2) and
            // count 1 removes another (2 > 1), leaving 1. With 2 entries, count 2 skips (2 > 2 is
            // false) and count 1 removes one.
            for(int count = number;count>0;count--) {
                if(dialogViewStack.size() > count){
                    dialogView = getLastDialogView();
                    if (dialogView !=null){
                        popOneDialogView(dialogView);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    //手动关闭相关的窗口。
    public void dismissDialogView(BaseDialogView dialogView) {
        // Does nothing for a null dialog or an empty or never-created stack, so in that case the
        // dialog is not closed either.
        if((dialogViewStack != null) && (dialogViewStack.size() > 0) && (dialogView!=null) ){
            SHLog.i("dialogView = " + dialogView.getClass().getName());
            dialogViewStack.remove(dialogView);
            dialogView.dismissDiglogView();
        }
    }

    //将堆栈内的对话框全部移出堆栈。
    public void dismissAllDialogView(){
        if(dialogViewStack != null) {
            BaseDialogView dialogView;
            SHLog.i("dialogViewStack size = "+ dialogViewStack.size());
            // Each pass removes the top entry through popOneDialogView, so the dialogs leave the
            // stack but stay open. A null on top ends the loop, because popOneDialogView ignores
            // null and the size would never shrink.
            while (dialogViewStack.size() > 0) {
                if (null != getLastDialogView()) {
                    dialogView = getLastDialogView();
                    if (dialogView != null) {
                        popOneDialogView(dialogView);
                    }
                } else {
                    break;
                }
            }
        }
    }

}
