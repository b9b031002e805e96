/*
 * Checks that after update and del statements that fail, an insert is still committed and is seen
 * by a new DBHelp.
 */
package cn.com.zenlevik.android.dao;

import static org.junit.Assert.assertEquals;

import cn.com.zenlevik.AppUser;

import org.junit.Test;

public class DBHelpTest extends AppUser {

	@Test
	public void aFailedStatementLeavesNoTransactionOpenForTheNextWrites() {
		DBHelp db = new DBHelp(host.app);
		db.update("update t_nowhere set a=?", new Object[] { 1 });
		db.del("delete from t_nowhere");
		db.update("insert into t_content_resolver (dislayName, phoneNum) values (?, ?)", new Object[] { "Amy", "13700000001" });
		assertEquals(1, new DBHelp(host.app).getCount("select * from t_content_resolver", null));
	}
}
