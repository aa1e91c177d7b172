package com.garbelix.flash.database;

/**
 * 标志接口。
 * 
 * 
 */
public interface MarkerInterface {

}
