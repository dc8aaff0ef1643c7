/*
 * Loads stored papers through ExamDbReader, using the request parameter and the current user's
 * uid.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

public class PaperQuery implements Module{

	@Override
	public Object parse(Context c, RequestData request, String rsp) {
		return loadPapers(c, request, rsp);
	}
	
	@Override
	public String getName() {
		return QueryType.Query_Paper.name();
	}

	public List<QuestionDetail> loadPapers(Context context, final RequestData request, String rsp){
		List<QuestionDetail> list;
		try {
			list=ExamDbReader.queryPapers(request.getParam(), UserSession.getUid());
		} catch (Exception e) {
			// Any query failure gives an empty list instead of null.
			e.printStackTrace();
			list=new ArrayList<QuestionDetail>();
		}
		return list;
	}

}
