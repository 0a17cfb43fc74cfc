package org.obveria.webservices;

import static org.obveria.TestServer.signIn;
import static org.obveria.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.R;
import org.obveria.TestServer;
import org.obveria.model.AllCommunityListResponseModel;
import org.obveria.model.CommentModel;
import org.obveria.model.PostCommentsModel;
import org.obveria.model.PostListResponse;
import org.obveria.model.SearchPostsModel;
import org.obveria.model.SignInUserModel;
import org.obveria.util.Constant;
import org.obveria.util.UtilMethods;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's web-service classes against the replacement server, each test from the seed data. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }



    @Test
    public void loginSignsASeededUserInAndRefusesAWrongPassword() throws Exception {
        SignInUserModel jane = call(new LoginApi(context, "jane", "secret1"), Constant.LOGIN_API).getResponse();
        assertNull(jane.getError());
        assertNotNull(jane.getToken());
        assertTrue(jane.getOwner_of().contains("1"));

        SignInUserModel refused = call(new LoginApi(context, "jane", "wrong"), Constant.LOGIN_API).getResponse();
        assertEquals(401, refused.getStatus());
        assertNotNull(refused.getError());
        assertNull(refused.getToken());
    }

    @Test
    public void allCommunitiesComeInPages() throws Exception {
        AllCommunityListResponseModel first = call(new AllCommunityApi(context, null, 1), Constant.ALL_COMMUNITY).getResponse();
        assertEquals(3, first.getCommunities().length);
        assertEquals(2, first.getMeta_data().getTotal_pages());
        assertFalse(first.getMeta_data().isLast_page());

        AllCommunityListResponseModel second = call(new AllCommunityApi(context, null, 2), Constant.ALL_COMMUNITY).getResponse();
        assertEquals(1, second.getCommunities().length);
        assertTrue(second.getMeta_data().isLast_page());
    }

    @Test
    public void joinMakesARequestPendingOnce() throws Exception {
        String token = signIn("carol", "secret3");

        CommentModel joined = call(new JoinApi(context, "1"), Constant.JOIN_API).getResponse();
        assertEquals(context.getString(R.string.join_request_first_time), joined.getStatus());
        assertNull(joined.getError());
        AllCommunityListResponseModel explore = call(new AllCommunityApi(context, token, 1), Constant.ALL_COMMUNITY).getResponse();
        assertTrue(explore.getRequested_for().contains("1"));
        assertFalse(explore.getMember_of().contains("1"));

        assertNotNull(call(new JoinApi(context, "1"), Constant.JOIN_API).getResponse().getError());
    }

    @Test
    public void aCommentIsSavedAndShownWithThePostAndATooShortOneIsRefused() throws Exception {
        String token = signIn("carol", "secret3");
        JSONObject comment = new JSONObject().put("comment", new JSONObject().put("description", "Still green in winter"));
        assertNull(call(new CommentApi(context, token, "11", comment.toString()), Constant.COMMENT_API).getResponse().getError());

        List<PostCommentsModel> comments = call(new SelectedCommunityPostApi(context, "11", token), Constant.POST_RESPONSE)
                .getResponse().getComments();
        PostCommentsModel last = comments.get(comments.size() - 1);
        assertEquals("Still green in winter", last.getDescription());
        assertEquals("carol", last.getCreated_by());

        JSONObject tooShort = new JSONObject().put("comment", new JSONObject().put("description", "nice"));
        assertNotNull(call(new CommentApi(context, token, "11", tooShort.toString()), Constant.COMMENT_API).getResponse().getError());
    }

    @Test
    public void searchFindsAPostByAWordOfItsLabel() throws Exception {
        List<SearchPostsModel> posts = call(new SearchApi(context, "maple", "Post", 1, null), Constant.SEARCH_RESPONSE)
                .getResponse().getPosts();
        assertEquals(1, posts.size());
        assertEquals("Young maple", posts.get(0).getLabel());
        assertEquals("City Trees", posts.get(0).getCommunity_name());
    }

    @Test
    public void aPendingPostSentAsMultipartIsStoredAndListedOnTheMap() throws Exception {
        signIn("bob", "secret2");
        JSONObject data = new JSONObject()
                .put("title", new JSONObject().put("field_id", "21").put("label", "Title").put("type", "text").put("value", "Walnut by the gate"))
                .put("health", new JSONObject().put("field_id", "27").put("label", "Health").put("type", "selection").put("value", "Good"));
        JSONObject post = new JSONObject().put("lat", "12.99").put("lon", "77.7").put("layer_type", "point").put("zoom", "15")
                .put("layer_id", "5").put("data", data);
        MultipartEntity entity = UtilMethods.getEntity(new JSONObject().put("post", post), null);

        final String[] result = new String[1];
        new PostMultiPartApi(1, "5", entity, new PostMultiPartApi.GetResponseFromMultipart() {
            public void onPostComplete(String response, String id) { result[0] = response; }
        }).execute();
        TestServer.waitUntil(() -> result[0] != null);
        assertFalse(result[0], result[0].contains("error"));

        List<PostListResponse> posts = call(new UserSelectedAllCommunityForSelectedTemplateApi(context, "1", "5",
                "12.98", "77.69", "13.0", "77.71"), Constant.COMMUNITY_RESPONSE).getResponse().getPosts();
        assertEquals(1, posts.size());
        assertEquals("Walnut by the gate", posts.get(0).getLabel());
        assertEquals("bob", posts.get(0).getCreated_by());
    }
}
