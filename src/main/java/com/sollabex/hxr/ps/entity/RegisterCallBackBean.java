package com.sollabex.hxr.ps.entity;

/**
 * Register reply: the new courier, already logged in, in the log-in reply's shape.
 */
public class RegisterCallBackBean extends LogInCallBackBean {
}
