package com.cyvelix.utils;

public class HttpUtil {
}
