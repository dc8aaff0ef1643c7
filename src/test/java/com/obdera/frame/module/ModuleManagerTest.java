/*
 * Registers three modules in one call and fetches each by the name the request factory would use.
 * getModule and getService both resolve these names. Each call goes through Module.parse whichever
 * method the class implements, so the test checks the decoded values.
 */
package com.obdera.frame.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.obdera.chinaacc.phone.app.parser.BannerHandler;
import com.obdera.chinaacc.phone.app.parser.SubmitCountParser;
import com.obdera.chinaacc.phone.course.model.Category;
import com.obdera.chinaacc.phone.course.model.DefaultValues;
import com.obdera.chinaacc.phone.course.request.StudyInfoTask;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Parsers registered through ModuleManager are found by the name the request factory asks for, and
 * parse() reaches the method each parser wrote (parse, parseResponse or handle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleManagerTest {

    @Test
    public void registeredParsersAreFoundByNameAndParseTheReply() {
        Context context = RuntimeEnvironment.getApplication();
        ModuleManager manager = ModuleManager.getInstance();
        // The explicit Module type argument lets the three unrelated classes share one list.
        manager.registerModules(Arrays.<Module>asList(new SubmitCountParser(), new BannerHandler(), new StudyInfoTask()));

        // The submit-count reply comes back as the int taken from "submitTimes".
        assertEquals(4, manager.getModule("PaperSubmitCnt").parse(context, null, "{\"code\":\"1\",\"submitTimes\":4}"));

        // BannerHandler writes handle()
        List<?> banners = (List<?>) manager.getModule("Banner").parse(context, null,
                "{\"resulturl\":[{\"imgurl\":\"http://img/1.png\",\"linkurl\":\"http://link/1\"}]}");
        // The banner's link, not its image url, lands in the Category label.
        assertEquals("http://link/1", ((Category) banners.get(0)).getLabel());

        // StudyInfoTask names itself with getRequestType() and writes parseResponse()
        DefaultValues info = (DefaultValues) manager.getService("GET_USER_STUDY_INFO").parse(context, null,
                "{\"code\":\"1\",\"leftDaysOfSubjectExam\":\"12\",\"score\":80,\"userStudyTimeLastWeek\":\"120\",\"userStudyTimeTotal\":\"600\"}");
        // leftDaysOfSubjectExam ends up in author, and the numeric score 80 ends up in progress as
        // the string "80".
        assertEquals("12", info.author);
        assertEquals("80", info.progress);

    }
}
