/*
 * Pages through exam questions by id, building one QuestionFragment per page from the shown id
 * list and from data a DataProvider supplies. Two lists are kept: originalIds holds the full set
 * and questionIds the ids currently shown, which the filter can narrow to wrongly answered
 * questions or reset to the full set. Fragments handed out by getItem stay cached by position
 * until destroyItem, so callers can reach a live page's question through getQuestion. After new
 * results are published, getItemPosition forces the pages around currentPosition to be rebuilt.
 */
package com.obdera.chinaacc.phone.exam.newexam.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.ui.question.QuestionFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionPagerAdapter extends FragmentStatePagerAdapter implements Filterable {
    private ArrayList<String> questionIds;
    private ArrayList<String> originalIds;
    private int sourceType;
    private DataProvider provider;
    private int examMode;
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    /**
     * Null data leaves both lists and the provider unset, so getCount reports zero; otherwise both
     * lists start as independent copies of data, so filtering never changes the caller's list.
     */
    public QuestionPagerAdapter(FragmentManager fm, ArrayList<String> data, int sourceType, DataProvider provider, int examMode) {
        super(fm);
        this.examMode = examMode;
        if (data != null) {
            this.provider = provider;
            this.sourceType = sourceType;
            originalIds = new ArrayList<>();
            originalIds.addAll(data);
            questionIds = new ArrayList<>();
            questionIds.addAll(data);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call and replaces this position's cache entry, so
        // getCachedFragment returns the most recently created page.
        QuestionFragment fragment = QuestionFragment.newInstance(questionIds.get(position), position, sourceType, examMode, provider.getQuestionCallback());
        Fragment cached = fragmentCache.get(position);
        if (cached != null) fragmentCache.remove(position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return questionIds == null ? 0 : questionIds.size();
    }

    /**
     * Set by the host to the visible page and read only by isAdjacent.
     */
    private int currentPosition;

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private boolean isAdjacent(int i) {
        return Math.abs(i - currentPosition) <= 1;
    }


    /**
     * POSITION_NONE makes the pager drop and recreate the page: with currentPosition 5, fragments
     * at 4, 5 and 6 are always rebuilt, while one at 8 keeps its place unless the list has shrunk
     * to 8 ids or fewer.
     */
    @Override
    public int getItemPosition(Object object) {
        QuestionFragment fragment = (QuestionFragment) object;
        int position = fragment.getPosition();
        return !isAdjacent(position) && position < getCount() ? super.getItemPosition(object) : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    /**
     * Null for any position that is not currently instantiated.
     */
    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    public String getQuestionId(int position) {
        return questionIds.get(position);
    }

    /**
     * Works only for a position whose fragment is cached, that is, between getItem and
     * destroyItem.
     */
    public ExamPaper getQuestion(int position) {
        QuestionFragment fragment = (QuestionFragment) getCachedFragment(position);
        return fragment.getQuestion();
    }

    /**
     * Resets both lists to ids but does not notify the pager, so the caller must call
     * notifyDataSetChanged afterwards; null ids are ignored.
     */
    public void refreshIds(ArrayList<String> ids) {
        if (ids != null) {
            originalIds.clear();
            originalIds.addAll(ids);
            questionIds.clear();
            questionIds.addAll(ids);
        }
    }

    /**
     * Returns the working list itself, so changes the caller makes alter what the adapter pages
     * over.
     */
    public ArrayList<String> getQuestionIds() {
        return questionIds;
    }

    @Override
    public Filter getFilter() {
        return new QuestionFilter();
    }

    private class QuestionFilter extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {

            FilterResults results = new FilterResults();
            // Matching ignores case, so "mis_ques" also selects the wrong-answer view; keyword
            // must not be null.
            String upperCaseStr = keyword.toString().toUpperCase();
            ArrayList<String> result = new ArrayList<>();
            if ("MIS_QUES".equals(upperCaseStr)) {
                // Narrows the ids currently shown rather than originalIds; ids missing from the
                // provider's map are dropped, and status -1 marks the ones kept.
                for (String qId : questionIds) {
                    QuestionAnswer question = provider.getQuestionMap().get(qId);
                    if (question != null && question.getStatus() == -1) {
                        result.add(qId);
                    }
                }
            } else {
                // Any other keyword restores the full original set.
                result.addAll(originalIds);
            }
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // sourceType is refreshed from the provider before pages are rebuilt, and the cache is
            // cleared because its positions no longer match the new list.
            sourceType = provider.getSourceType();
            fragmentCache.clear();
            questionIds = (ArrayList<String>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public interface DataProvider {
        int getSourceType();

        HashMap<String, QuestionAnswer> getQuestionMap();

        QuestionFragment.QuestionCallback getQuestionCallback();

    }
}
