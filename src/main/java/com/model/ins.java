/*
 * Holds the fixed strings the model classes concatenate. Endpoint paths are appended to web_site.
 * Each storage directory ends in '/' and is a relative path to which a file name is appended
 * directly, as HttpDownloader does with path+fileName.
 */
package com.model;

public class ins {	
	public final String web_site="http://www.travelguide.example/";
	public final String sd_main_dir="datatrip/";
	public final String sd_img_dir="datatrip/img/";
	public final String main_list_filename="main_list.dat";
	public final String list_url="mobile_service.php?act=get_guide_list";
	public final String sd_detail_dir="datatrip/guide/";
	public final String sd_detail_img_dir="datatrip/guide/img/";
	public final String detail_url="mobile_service.php?act=get_guide_detail";
	
	public final String login_url="mobile_service.php?act=signin";
	public final String logout_url="mobile_service.php?act=logout";
	
    public final String voucher_list_url="mobile_service.php?act=get_voucher_list";
    public final String sd_voucher_dir="datatrip/voucher/";
    public final String sd_voucher_img_dir="datatrip/voucher/img/";
}
