/*
 * Adds nothing to BaiKeItemBean; it only gives the story list its own type.
 */
package com.lorlaren.decoration.bean;

public class BaikeIndexStoryListBean extends BaiKeItemBean {
}
