/*
 * Brings an existing SQLite database up to the schema the app expects by adding any columns, and a
 * few tables, that an older install lacks. Each private helper handles one table: it reads that
 * table's CREATE statement from sqlite_master, lowercases it, and runs an ALTER TABLE ADD COLUMN
 * for each column name not found in the text. Creation-only helpers run CREATE TABLE IF NOT EXISTS
 * instead. The upgrade() override calls every helper one after another, and the helpers share
 * nothing but the DbHelper instance they fetch.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.Context;
import android.database.Cursor;
import com.obdera.frame.db.BaseDbUpgrade;
import com.obdera.frame.db.DbHelper;

/**
 * The helpers below are independent of each other: each opens and closes its own cursor, and none
 * reads a result produced by another, so they can run in any order.
 */
public class DatabaseUpgrader extends BaseDbUpgrade {

	private final Context context;

	/**
	 * The context goes to the BaseDbUpgrade constructor and is also kept in the field.
	 */
	public DatabaseUpgrader(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 检查course_user_course表的升级
	 */
	private void upgradeCourseUserCourseTable() {
		// In SQLite, '=' on tbl_name compares case-sensitively, so both spellings are listed. Only
		// the first returned row is read.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='COURSE_USER_COURSE' or tbl_name='course_user_course'", null);
		// With no row the table does not exist. Nothing is added and nothing is created, and the
		// cursor is still closed below.
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			// Presence is a substring test on the lowercased CREATE text. For example, with
			// "CREATE TABLE course_user_course(_id INTEGER, endDate TEXT)" the text contains
			// "enddate", so this ALTER is skipped and the checks below still run.
			if (!sql.toLowerCase().contains("enddate")) {
				// SQLite rewrites the stored CREATE text to include each added column. A later run
				// therefore finds the name and skips the ALTER, which lets this method run on
				// every start without adding a column twice.
				DbHelper.getInstance().execSQL("alter table course_user_course add column " + "enddate TEXT");
			}
			// 论坛id
			if (!sql.toLowerCase().contains("boardid")) {
				// Table names in SQL statements are case-insensitive, so the upper-case spelling
				// here targets the same table as the lower-case ALTERs around it.
				DbHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_COURSE add column " + "boardid TEXT");
			}
			// 是否删除
			if (!sql.toLowerCase().contains("deleted")) {
				DbHelper.getInstance().execSQL("alter table course_user_course add column " + "deleted NUMERIC");
			}
			// courseeduid
			if (!sql.toLowerCase().contains("courseeduid")) {
				DbHelper.getInstance().execSQL("alter table course_user_course add column " + "courseeduid TEXT");
			}
			// subjectname
			if (!sql.toLowerCase().contains("subjectname")) {
				DbHelper.getInstance().execSQL("alter table course_user_course add column " + "subjectname TEXT");
			}
			// 显示课程的顺序
			if (!sql.toLowerCase().contains("disporder")) {
				DbHelper.getInstance().execSQL("alter table course_user_course add column " + "disporder TEXT");
			}
		}
		// The cursor is closed on both paths, whether or not a row was found.
		cursor.close();
	}

	/**
	 * 检查cware表的升级
	 */
	private void upgradeCwareTable() {
		String sql = "";
		// The IN list matches three spellings of the name, because the comparison is
		// case-sensitive.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name in ('CWARE','cware','Cware')", null);
		if (cursor.moveToFirst()) {
			// The empty-string initial value is replaced only when a row exists. All column checks
			// sit inside this branch, so an absent table is left absent.
			sql = cursor.getString(0);

			// 课程id
			if (!sql.toLowerCase().contains("cid")) {
				DbHelper.getInstance().execSQL("alter table cware add column " + "cid TEXT");
			}
			// 是否移动端课程
			if (!sql.toLowerCase().contains("mobileopen")) {
				DbHelper.getInstance().execSQL("ALTER TABLE CWARE add column " + "mobileopen TEXT");
			}
			// 课件课后练习题
			if (!sql.toLowerCase().contains("quenum")) {
				// The column is declared as queNum, but the check uses the lowercased form, so its
				// casing in the stored text does not matter.
				DbHelper.getInstance().execSQL("ALTER TABLE CWARE add column " + "queNum NUMERIC");
			}
			// 课件答疑数
			if (!sql.toLowerCase().contains("datnum")) {
				DbHelper.getInstance().execSQL("ALTER TABLE CWARE add column " + "datNum NUMERIC");
			}
			// 课程id
			if (!sql.toLowerCase().contains("cwarecourseid")) {
				DbHelper.getInstance().execSQL("alter table cware add column " + "cwarecourseid TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查cware_detail表的升级
	 */
	private void upgradeCwareDetailTable() {
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='CWARE_DETAIL' or tbl_name='cware_detail'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			// 升级cware_detail表：增加videotype字段
			if (!sql.toLowerCase().contains("videotype")) {
				// Columns are added one statement at a time, in the order of these checks. Each
				// ALTER appends its definition to the end of the table.
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "videoType TEXT");
			}
			// 升级cware_detail表：增加cwareClassID字段
			if (!sql.toLowerCase().contains("cwareclassid")) {
				// NUMERIC gives the column numeric affinity in SQLite. Text values that look like
				// numbers are stored as numbers.
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "cwareClassID NUMERIC");
			}
			// 升级CWARE_DETAIL:添加progress字段
			if (!sql.toLowerCase().contains("progress")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "progress TEXT");
			}

			// 是否试听
			if (!sql.toLowerCase().contains("specialflag")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "specialflag NUMERIC");
			}
			// 课件标题
			if (!sql.toLowerCase().contains("cwaretitle")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "cwaretitle TEXT");
			}

			// 是否为手机课程
			if (!sql.toLowerCase().contains("ismobileclass")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "isMobileClass NUMERIC");
			}
			// 章节序号
			if (!sql.toLowerCase().contains("classorder")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "classOrder NUMERIC");
			}
			// 课件开通的说明
			if (!sql.toLowerCase().contains("courseopenexplain")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "courseOpenExplain TEXT");
			}
			// 课件的开通状态
			if (!sql.toLowerCase().contains("courseopenstate")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "courseOpenState TEXT");
			}

			// 课件的开通时间
			if (!sql.toLowerCase().contains("opentime")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "openTime TEXT");
			}
			// mobiletitle
			if (!sql.toLowerCase().contains("mobiletitle")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "mobileTitle TEXT");
			}
			// homeshowyear
			if (!sql.toLowerCase().contains("homeshowyear")) {
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "homeShowYear TEXT");
			}
			// 课程id
			if (!sql.toLowerCase().contains("cwarecourseid")) {
				// The same column name, cwarecourseid, is also added to cware above. Each table is
				// checked on its own, against its own CREATE text.
				DbHelper.getInstance().execSQL("alter table cware_detail add column " + "cwarecourseid TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查DOWNLOAD表的升级
	 */
	private void upgradeDownloadTable() {
		// Both spellings of the download table are matched. The ALTERs below name it in lower
		// case, which SQLite resolves to the same table.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='download' or tbl_name='DOWNLOAD'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("size")) {
				// The added columns have no default, so existing rows read NULL in them until they
				// are written.
				DbHelper.getInstance().execSQL("alter table download add column " + "size NUMERIC");
			}
			// 已经下载的大小
			if (!sql.toLowerCase().contains("downloadsize")) {
				DbHelper.getInstance().execSQL("alter table download add column " + "downloadsize NUMERIC");
			}
		}
		cursor.close();
	}

	/**
	 * 检查qz_member_fav_ques表的升级
	 */
	private void upgradeQzMemberFavQuesTable() {
		// Only the upper-case spelling is matched here. The table is found only if its stored
		// tbl_name has exactly this case.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='QZ_MEMBER_FAV_QUES'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			// 加入收藏的试卷id
			if (!sql.toLowerCase().contains("paperviewid")) {
				// The new column is added as NUMERIC. Rows that already exist hold NULL in it.
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_FAV_QUES add column " + "paperViewID NUMERIC");
			}
			if (!sql.toLowerCase().contains("pointid")) {
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_FAV_QUES add column " + "pointid NUMERIC");
			}
			if (!sql.toLowerCase().contains("parentcontent")) {
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_FAV_QUES add column " + "parentContent TEXT");
			}
			if (!sql.toLowerCase().contains("subjectid")) {
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_FAV_QUES add column " + "subjectId TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZ_MEMBER_QUESTION_ERROR表的升级
	 */
	private void upgradeQzMemberQuestionErrorTable() {
		// Only the upper-case spelling is matched. If no row comes back, none of the three columns
		// is added.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='QZ_MEMBER_QUESTION_ERROR'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			// These three names are the same ones checked on QZ_MEMBER_FAV_QUES, and each is
			// tested against this table's own CREATE text.
			if (!sql.toLowerCase().contains("pointid")) {
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_QUESTION_ERROR add column " + "pointid NUMERIC");
			}
			if (!sql.toLowerCase().contains("parentcontent")) {
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_QUESTION_ERROR add column " + "parentContent TEXT");
			}
			if (!sql.toLowerCase().contains("subjectid")) {
				DbHelper.getInstance().execSQL("alter table QZ_MEMBER_QUESTION_ERROR add column " + "subjectId TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查qz_paper表的升级
	 */
	private void upgradeQzPaperTable() {
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='QZ_PAPER'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			// paperid
			if (!sql.toLowerCase().contains("paperid")) {
				// INTEGER columns get integer affinity, unlike the NUMERIC columns used in most
				// other tables.
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "paperID INTEGER");
			}
			// paperviewid
			if (!sql.toLowerCase().contains("paperviewid")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "paperViewID INTEGER");
			}
			if (!sql.toLowerCase().contains("paperviewname")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "paperViewName TEXT");
			}

			// 序号
			if (!sql.toLowerCase().contains("sequence")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "sequence INTEGER");
			}

			// 试卷状态
			if (!sql.toLowerCase().contains("paperopenstatus")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "paperOpenStatus INTEGER");
			}

			// 问题数目
			if (!sql.toLowerCase().contains("quesnum")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "quesNum INTEGER");
			}

			// 已做次数
			if (!sql.toLowerCase().contains("contesttimes")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "contesttimes INTEGER");
			}

			if (!sql.toLowerCase().contains("isdownload")) {
				DbHelper.getInstance().execSQL("alter table QZ_PAPER add column " + "isDownload TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查qz_question表的升级
	 */
	private void upgradeQzQuestionTable() {
		String sql = "";
		// Only the first row is read, and a single column is checked.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='qz_question' or tbl_name='QZ_QUESTION'", null);
		if (cursor.moveToFirst()) {
			sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("splitscore")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_question add column " + "splitScore INTEGER");
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZ_PAPER_QUESTION表的升级
	 */
	private void upgradeQzPaperQuestionTable() {
		String sql = "";
		// The result of the check decides only whether centerid is added. The table itself is
		// never created here.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='QZ_PAPER_QUESTION' or tbl_name='qz_paper_question'", null);
		if (cursor.moveToFirst()) {
			sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("centerid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_paper_question add column " + "centerid TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查qz_center表的升级
	 */
	private void upgradeQzCenterTable() {
		String sql = "";
		// Both spellings are matched. The two columns differ in type: one is NUMERIC and one is
		// TEXT.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='qz_center' or tbl_name='QZ_CENTER'", null);
		if (cursor.moveToFirst()) {
			sql = cursor.getString(0);

			// sitecourseid
			if (!sql.toLowerCase().contains("sitecourseid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_center add column " + "sitecourseid NUMERIC");
			}
			// sitecwid
			if (!sql.toLowerCase().contains("sitecwid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_center add column " + "sitecwid TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查topic_subject表的升级
	 */
	private void upgradeTopicSubjectTable() {
		// The check compares against "disporder", and the column is added as dispOrder. Case does
		// not matter for this check because the text is lowercased first.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='topic_subject' or tbl_name='TOPIC_SUBJECT'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("disporder")) {
				DbHelper.getInstance().execSQL("ALTER TABLE topic_subject add column " + "dispOrder NUMERIC");
			}
		}
		cursor.close();
	}

	/**
	 * 检查faq_question表的升级
	 */
	private void upgradeFaqQuestionTable() {
		// This helper runs the longest chain of checks, all against the one CREATE string read
		// here.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_QUESTION' or tbl_name='faq_question'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("teachername")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "teacherName TEXT");
			}
			if (!sql.toLowerCase().contains("source")) {
				// SQLite does not enforce the length in VARCHAR(n). The column has TEXT affinity
				// and can hold longer strings.
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "source VARCHAR(100)");
			}
			if (!sql.toLowerCase().contains("isanswer")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "isAnswer INTEGER");
			}
			// armimage ,qNo,cNo,qNoName,cNoName
			if (!sql.toLowerCase().contains("armimage")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "armImage VARCHAR(50)");
			}
			// Each name is searched for on its own within the lowercased text, and every check
			// independently decides whether to run its ALTER.
			if (!sql.toLowerCase().contains("qno")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "qNo VARCHAR(20)");
			}
			if (!sql.toLowerCase().contains("cno")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "cNo VARCHAR(20)");
			}
			if (!sql.toLowerCase().contains("qnoname")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "qNoName TEXT");
			}
			if (!sql.toLowerCase().contains("cnoname")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "cNoName TEXT");
			}
			// 问题所属的是否属于远程辅导
			if (!sql.toLowerCase().contains("istopic")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "isTopic INTEGER");
			}
			// 问题所属的主题ID
			if (!sql.toLowerCase().contains("tipicid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "tipicId VARCHAR(20)");
			}
			// 设置重点
			if (!sql.toLowerCase().contains("essential")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "essential INTEGER");
			}
			// 问题类型
			if (!sql.toLowerCase().contains("faqtype")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "faqtype VARCHAR(20)");
			}
			// 问题发表于第几楼
			if (!sql.toLowerCase().contains("floornumber")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "floorNumber INTEGER");
			}
			// 问题所属版块
			if (!sql.toLowerCase().contains("boardname")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "boardName VARCHAR(100)");
			}
			// 科目ID
			if (!sql.toLowerCase().contains("subjectid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "subjectid VARCHAR(100)");
			}
			// 章节名称
			if (!sql.toLowerCase().contains("chapter")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "chapter VARCHAR(100)");
			}
			// Unlike the checks above, these three compare against the CREATE text without
			// lowercasing it. The name must appear with exactly this casing to count as present.
			if (!sql.contains("quesID")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "quesID VARCHAR(100)");
			}
			if (!sql.contains("updatetime")) {
				// SQLite has no DATE storage class. A DATE declaration gives the column numeric
				// affinity.
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "updatetime DATE");
			}
			if (!sql.contains("faqQuestionFlag")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_question add column " + "faqQuestionFlag TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查faq_answer表的升级
	 */
	private void upgradeFaqAnswerTable() {
		// Three columns may be added here. Each ALTER is run only when its name is missing from
		// the stored text.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_ANSWER' or tbl_name='faq_answer'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			// answerImagePath,subjectid,chapter
			// 回答表添加答案中的图片字段answerImagePath
			if (!sql.toLowerCase().contains("answerimagepath")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_answer add column " + "answerImagePath VARCHAR(50)");
			}
			// 科目ID
			if (!sql.toLowerCase().contains("subjectid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_answer add column " + "subjectid VARCHAR(50)");
			}
			// 章节名称
			if (!sql.toLowerCase().contains("chapter")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_answer add column " + "chapter VARCHAR(100)");
			}
		}
		cursor.close();
	}

	/**
	 * 检查faq_course表的升级
	 */
	private void upgradeFaqCourseTable() {
		// This is a single check. userID is added with integer affinity.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_COURSE' or tbl_name='faq_course'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("userid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_course add column " + "userID INTEGER");
			}
		}
		cursor.close();
	}

	/**
	 * 检查FAQ_LISTINFOS表的升级
	 */
	private void upgradeFaqListInfosTable() {
		// A single uid column is added when the name is not found in the lowercased CREATE text.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_LISTINFOS' or tbl_name='faq_listinfos'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("uid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE FAQ_LISTINFOS add column " + "uid INTEGER");
			}
		}
		cursor.close();
	}

	/**
	 * 检查faq_category表的升级
	 */
	private void upgradeFaqCategoryTable() {
		// listid is added as INTEGER. Existing rows read NULL in it.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_CATEGORY' or tbl_name='faq_category'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("listid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE faq_category add column " + "listid INTEGER");
			}

		}
		cursor.close();
	}

	/**
	 * 检查topic表的升级
	 */
	private void upgradeTopicTable() {
		// Here the column clause is written as one literal rather than built by concatenation, and
		// the result is the same statement.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='topic' or tbl_name='TOPIC'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("boardid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE topic add column boardid TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 升级FAQ_INFO_NEW表
	 */
	private void upgradeFaqInfoNewTable() {
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_INFO_NEW' or tbl_name='faq_info_new'", null);
		// When no row exists, sql becomes the empty string instead of staying unset. The creation
		// step below then runs, which builds the table on a fresh or older database.
		String sql = cursor.moveToFirst() ? cursor.getString(0) : "";
		if (sql != null) {

			if (!sql.toLowerCase().contains("FAQ_INFO_NEW")) {
				// IF NOT EXISTS turns the statement into a no-op when the table is already
				// present, so running it again leaves existing data untouched.
				DbHelper.getInstance().execSQL("CREATE TABLE IF NOT EXISTS FAQ_INFO_NEW " + "(_id INTEGER PRIMARY KEY,"
						+ "userID TEXT," + "questionID TEXT," + "biQuestionContent TEXT," + "content TEXT,"
						+ "quesTypeID TEXT," + "parentId TEXT," + "correctRate TEXT," + "score TEXT,"
						+ "viewTypeName TEXT," + "questionIDCnt TEXT," + "answer TEXT," + "analysis TEXT)");
			}
		}
		cursor.close();
	}

	/**
	 * 升级FAQ_QUESTION_OPTION表
	 */
	private void upgradeFaqQuestionOptionTable() {
		// When there is no row for the table, the CREATE text is taken as empty and the table is
		// created here.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='FAQ_QUESTION_OPTION' " +
				"or tbl_name='faq_question_option'", null);
		// If sqlite_master has a row, sql holds its CREATE text. Otherwise sql is the empty
		// string.
		String sql = cursor.moveToFirst() ? cursor.getString(0) : "";
		if (sql != null) {
			if (!sql.toLowerCase().contains("FAQ_QUESTION_OPTION")) {
				DbHelper.getInstance().execSQL("CREATE TABLE IF NOT EXISTS FAQ_QUESTION_OPTION "
						+ "(_id INTEGER PRIMARY KEY," + "questionID TEXT," + "quesOption TEXT,"
						+ "sequence INTEGER," + "quesValue TEXT)");
			}
			// This runs the same CREATE as the branch above. If that branch already created the
			// table, IF NOT EXISTS makes this statement do nothing.
			if (!sql.toLowerCase().contains("faq_question_option")) {
				DbHelper.getInstance().execSQL("CREATE TABLE IF NOT EXISTS FAQ_QUESTION_OPTION "
						+ "(_id INTEGER PRIMARY KEY," + "questionID TEXT," + "quesOption TEXT,"
						+ "sequence INTEGER," + "quesValue TEXT)");
			}
		}
		cursor.close();
	}

	/**
	 * 升级FAQ_QUESTION_IMAGE表
	 */
	private void upgradeFaqQuestionImageTable() {
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='FAQ_QUESTION_IMAGE' or tbl_name='faq_question_image'", null);
		// If no row exists, the empty string drives the CREATE below. An existing table is kept
		// because of IF NOT EXISTS.
		String sql = cursor.moveToFirst() ? cursor.getString(0) : "";
		if (sql != null) {
			if (!sql.toLowerCase().contains("FAQ_QUESTION_IMAGE")) {
				// There is no space between the table name and the column list. SQLite parses this
				// the same way as with a space.
				DbHelper.getInstance().execSQL("CREATE TABLE IF NOT EXISTS FAQ_QUESTION_IMAGE"
						+ "(_id INTEGER PRIMARY KEY, "
						+ "questionID TEXT,"
						+ "questionImagePath TEXT,"
						+ "questionContent TEXT)");
			}
			if (!sql.toLowerCase().contains("faq_question_image")) {
				DbHelper.getInstance().execSQL("CREATE TABLE IF NOT EXISTS FAQ_QUESTION_IMAGE"
						+ "(_id INTEGER PRIMARY KEY, "
						+ "questionID TEXT,"
						+ "questionImagePath TEXT,"
						+ "questionContent TEXT)");
			}
		}
		cursor.close();
	}

	/**
	 * 检查user表升级
	 */
	private void upgradeUserTable() {
		// Both spellings of the user table are queried. The ALTERs use USER, which SQLite resolves
		// without regard to case.
		Cursor cursor = DbHelper.getInstance()
				.rawQuery("SELECT sql FROM sqlite_master where tbl_name='user' or tbl_name='USER'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("coursename")) {
				DbHelper.getInstance().execSQL("ALTER TABLE USER add column " + "CourseName TEXT");
			}
			// The checks compare against the lowercased text, so CourseName and CourseID are
			// treated as present in any casing.
			if (!sql.toLowerCase().contains("courseid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE USER add column " + "CourseID TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查course_user_cware表升级
	 */
	private void upgradeCourseUserCwareTable() {
		// Four columns may be added. Each is tested against the same CREATE text read once here.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='COURSE_USER_CWARE' or tbl_name='course_user_cware'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("mobileopen")) {
				DbHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_CWARE add column " + "mobileopen TEXT");
			}
			if (!sql.toLowerCase().contains("deleted")) {
				DbHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_CWARE add column " + "deleted NUMERIC");
			}
			if (!sql.toLowerCase().contains("enddate")) {
				DbHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_CWARE add column " + "enddate TEXT");
			}
			if (!sql.toLowerCase().contains("downloadopen")) {
				DbHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_CWARE add column " + "downloadopen NUMERIC");
			}
		}
		cursor.close();
	}

	/**
	 * 检查HISTORY表的升级
	 */
	private void upgradeHistoryTable() {

		// The table is matched in lower or upper case. All four checks run only when a row is
		// found.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='history' or tbl_name='HISTORY'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("subjectid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE history add column " + "subjectid TEXT");
			}
			if (!sql.toLowerCase().contains("synstatus")) {
				DbHelper.getInstance().execSQL("ALTER TABLE history add column " + "synstatus NUMERIC");
			}
			if (!sql.toLowerCase().contains("isgongjian")) {
				DbHelper.getInstance().execSQL("ALTER TABLE history add column " + "isGongJian NUMERIC");
			}
			if (!sql.toLowerCase().contains("gongjiansynstatus")) {
				// Because of the default, SQLite fills existing rows with 0 instead of NULL when
				// it adds the column. For example, a history table with 5 rows reads 0 in
				// GongJianSynStatus for all 5 right after this ALTER.
				DbHelper.getInstance().execSQL("ALTER TABLE history add column " + "GongJianSynStatus NUMERIC default 0");
			}

		}
		cursor.close();
	}

	/**
	 * 检查CWARE_INNERLISTVIDEO表的升级
	 */
	private void upgradeCwareInnerListVideoTable() {
		String sql = "";
		// Three spellings are accepted, as for cware. Most checks below lowercase the text first.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name in ('cware_innerlistvideo','CWARE_INNERLISTVIDEO','Cware_InnerListVideo')", null);
		if (cursor.moveToFirst()) {
			sql = cursor.getString(0);

			// 是否删除
			if (!sql.toLowerCase().contains("deleted")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "deleted NUMERIC");
			}

			// 高清视频链接
			if (!sql.toLowerCase().contains("videohdurl")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "videoHDurl TEXT");
			}
			// videoname_part
			if (!sql.toLowerCase().contains("videoname_part")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "videoname_part TEXT");
			}
			// length
			if (!sql.toLowerCase().contains("length")) {
				// This statement uses lower-case "alter table". SQL keywords are case-insensitive,
				// so it behaves the same as the upper-case statements around it.
				DbHelper.getInstance().execSQL("alter table cware_innerlistvideo add column " + "length NUMERIC");
			}
			// partid
			if (!sql.toLowerCase().contains("partid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "partid TEXT");
			}
			// demotype
			if (!sql.toLowerCase().contains("demotype")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "demotype TEXT");
			}
			// zipvideohdurl
			if (!sql.toLowerCase().contains("zipvideohdurl")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "zipvideohdurl TEXT");
			}
			// zipvideourl
			if (!sql.toLowerCase().contains("zipvideourl")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "zipvideourl TEXT");
			}
			// zipaudiourl
			if (!sql.toLowerCase().contains("zipaudiourl")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "zipaudiourl TEXT");
			}
			// 视频顺序
			if (!sql.toLowerCase().contains("videoorder")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "videoOrder NUMERIC");
			}
			// 播放路解类型
			if (!sql.toLowerCase().contains("videotype")) {
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "videoType TEXT");
			}
			// modtime
			if (!sql.toLowerCase().contains("modtime")) {
				// modTime is added as TEXT. The check looks for "modtime" in the lowercased text.
				DbHelper.getInstance().execSQL("ALTER TABLE cware_innerlistvideo add column " + "modTime TEXT");
			}
		}
		cursor.close();
	}

	/**
	 * 检查video_part表的升级
	 */
	private void upgradeVideoPartTable() {
		String sql = "";
		// The query result is read only after moveToFirst succeeds. The initial empty sql is kept
		// when the table is absent.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='video_part' or tbl_name='VIDEO_PART'", null);

		if (cursor.moveToFirst()) {
			sql = cursor.getString(0);
			// 升级video_part表：增加outchapterID字段
			if (!sql.toLowerCase().contains("outchapterid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE video_part add column " + "outchapterID TEXT");
			}
			// 每一节视频的顺序
			if (!sql.toLowerCase().contains("partorder")) {
				DbHelper.getInstance().execSQL("ALTER TABLE video_part add column " + "partOrder NUMERIC");
			}
		}
		cursor.close();
	}

	/**
	 * 检查QZ_MEMBER_PAPER_SCORE表的升级
	 */
	private void upgradeQzMemberPaperScoreTable() {
		// Both spellings are matched. The columns added below use a mix of NUMERIC and TEXT types.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT sql FROM sqlite_master where tbl_name='qz_member_paper_score' or tbl_name='QZ_MEMBER_PAPER_SCORE'",
				null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);

			if (!sql.toLowerCase().contains("paperscoreid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_member_paper_score add column " + "paperscoreid NUMERIC");
			}
			// 中心名
			if (!sql.toLowerCase().contains("centername")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_member_paper_score add column " + "centername TEXT");
			}
			// 试卷名
			if (!sql.toLowerCase().contains("papername")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_member_paper_score add column " + "papername TEXT");
			}
			// 试卷id
			if (!sql.toLowerCase().contains("paperid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_member_paper_score add column " + "paperid TEXT");
			}
			// 科目ID
			if (!sql.toLowerCase().contains("subjectid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE qz_member_paper_score add column " + "subjectId NUMERIC");
			}
		}
		cursor.close();
	}

	/**
	 * 检查USER_SUBJECT表
	 */
	private void upgradeUserSubjectTable() {
		// The checks look for courseid, majorsort and subjectsort in lowercased form. The ALTERs
		// add them in camel case.
		Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name='USER_SUBJECT' or tbl_name='user_subject'", null);
		if (cursor.moveToFirst()) {
			String sql = cursor.getString(0);
			if (!sql.toLowerCase().contains("courseid")) {
				DbHelper.getInstance().execSQL("ALTER TABLE user_subject add column " + "courseID TEXT");
			}
			if (!sql.toLowerCase().contains("majorsort")) {
				DbHelper.getInstance().execSQL("ALTER TABLE user_subject add column " + "majorSort INTEGER");
			}
			if (!sql.toLowerCase().contains("subjectsort")) {
				DbHelper.getInstance().execSQL("ALTER TABLE user_subject add column " + "subjectSort INTEGER");
			}
		}
		cursor.close();
	}

	@Override
	protected void upgrade() throws Exception {
		upgradeUserTable();

		// 升级history表
		upgradeHistoryTable();

		// 升级course_user_course
		upgradeCourseUserCourseTable();

		// 升级course_user_cware
		upgradeCourseUserCwareTable();

		// 升级Cware_InnerListVideo Table
		upgradeCwareInnerListVideoTable();

		// 升级Video_part Table
		upgradeVideoPartTable();

		// 升级cware表
		upgradeCwareTable();

		// 升级cware_detail表
		upgradeCwareDetailTable();

		// 升级DOWNLOAD表
		upgradeDownloadTable();

		// 升级QZ_MEMBER_FAV_QUES表
		upgradeQzMemberFavQuesTable();

		// 升级QZ_MEMBER_PAPER_SCORE表
		upgradeQzMemberPaperScoreTable();

		// 升级QZ_PAPER表
		upgradeQzPaperTable();

		// 升级QZ_CENTER表
		upgradeQzCenterTable();

		// 升级qz_question表
		upgradeQzQuestionTable();

		// 升级QZ_PAPER_QUESTION表
		upgradeQzPaperQuestionTable();

		// 升级faq_question表
		upgradeFaqQuestionTable();

		// 升级faq_answer表
		upgradeFaqAnswerTable();

		// 升级topic_subject表
		upgradeTopicSubjectTable();

		// 升级faq_course表
		upgradeFaqCourseTable();

		// 升级faq_listinfos表
		upgradeFaqListInfosTable();

		// 升级faq_category表
		upgradeFaqCategoryTable();

		// 升级topic表
		upgradeTopicTable();

		// 升级faq_info_new表
		upgradeFaqInfoNewTable();

		// 升级faq_question_option表
		upgradeFaqQuestionOptionTable();

		// 升级faq_question_image表
		upgradeFaqQuestionImageTable();

		// 升级QZ_MEMBER_QUESTION_ERROR表
		upgradeQzMemberQuestionErrorTable();

		// 升级USER_SUBJECT表
		upgradeUserSubjectTable();

	}
}
