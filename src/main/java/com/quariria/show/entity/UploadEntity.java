/*
 * Holds a project upload result: id, name, type, summary, remark, and creation and update times,
 * all as strings, on top of BaseEntity's fields.
 */
package com.quariria.show.entity;

/**
 * 项目上传结果实体类
 */
public class UploadEntity extends BaseEntity {

	private static final long serialVersionUID = 8503486209964641303L;
	/** 項目ID */
	public String pgid;
	/** 項目名 */
	public String pgname;
	/** プロジェクト種別 */
	public String pgtype;
	/** プロジェクトサマリ */
	public String pgsummary;
	/** 備考・注意事項 */
	public String remark;
	/** 登録日時 */
	public String createdate;
	/** 更新日時 */
	public String updatedate;
}
