package com.prilaria.chain.vid50028.library;

/**
 * ユーティリティクラス
 */
public class Util {
}
