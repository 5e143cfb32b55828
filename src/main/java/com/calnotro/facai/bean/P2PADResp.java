/*
 * Holds two HomeMod modules in the same shape as the modules in HomeData.
 */
package com.calnotro.facai.bean;

public class P2PADResp {
   public HomeMod content_40;
   public HomeMod content_41;
}
