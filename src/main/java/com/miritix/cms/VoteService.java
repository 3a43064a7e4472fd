/*
 * Wraps the com.miritix.services.VoteService Retrofit interface, built by Cms.svc under
 * CmsApi.PATH, with app.Callback methods. Replies pass through a Request without a cache key, so
 * nothing is cached.
 */
package com.miritix.cms;

import com.miritix.rest.Request;
import com.miritix.services.VoteParam;
import com.miritix.services.VoteResult;

import app.Callback;

/** Polls: an article's vote options with their counts, and a vote for one option. */
public class VoteService {
    private final Cms cms;

    public VoteService(Cms cms) {
        this.cms = cms;
    }

    /**
     * Asks the Cms for the interface on every call instead of holding one.
     */
    private com.miritix.services.VoteService api() {
        return cms.svc(CmsApi.PATH, com.miritix.services.VoteService.class);
    }

    public void getVoteOptions(String articleId, Callback<VoteResult> cb) {
        api().GetVoteOptions(articleId, new Request<>(cb));
    }

    public void addVote(String voteOptionId, Callback<Void> cb) {
        VoteParam p = new VoteParam();
        p.setVoteOptionId(voteOptionId);
        api().AddAVote(p, new Request<>(cb));
    }
}
