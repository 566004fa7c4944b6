/*
 * Plain holder for a saved account's name and password; both public fields start as null.
 */
package com.dornebex.util;

/**
 * 本地保存的账号
 */
public class User {
    public String uname;
    public String pwd;
}
