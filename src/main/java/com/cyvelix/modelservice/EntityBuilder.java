/*
 * Static helpers that turn fastjson objects from server responses into model objects. Each method
 * creates an empty model and, only when the JSON is non-null, copies named keys into its setters,
 * so a null input gives a model with default fields rather than null. String fields come from
 * getString, which yields null for a missing key, and flags come from getBooleanValue, which
 * yields false. buildComment calls buildAttachment for each entry of its attachments array. The
 * methods keep no state and can be called in any order.
 */
package com.cyvelix.modelservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Category;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Forum;
import com.cyvelix.model.Post;
import com.cyvelix.model.Request;
import com.cyvelix.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 *  实体构造器。
 *	传入result Json就可以构建相应的实体。
 */
public class EntityBuilder {
	
	/**
	 * 构造出Post信息
	 */
	public static Post buildPost(JSONObject result){
		// The model is created before the null check, so callers always get an object back and
		// never need their own null check.
		Post post=new Post();
		if(result!=null){
			post.setId(result.getString("id"));
			post.setUrl(result.getString("url"));
			post.setForum_id(result.getString("forum_id"));
			post.setTitle(result.getString("title"));
			post.setContent(result.getString("content"));
			post.setAuthor_id(result.getString("author_id"));
			// getBooleanValue gives false when the key is missing or null, so an absent flag reads
			// as off rather than throwing.
			post.setDisable_comments(result.getBooleanValue("disable_comments"));
			post.setIs_home(result.getBooleanValue("is_home"));
			post.setIs_highlight(result.getBooleanValue("is_highlight"));
			post.setIs_top(result.getBooleanValue("is_top"));
			post.setIs_draft(result.getBooleanValue("is_draft"));
			// The JSON key "created_at" feeds setCreate_at, while "updated_at" feeds
			// setUpdated_at, so the key and setter names differ only for the creation time.
			post.setCreate_at(result.getString("created_at"));
			post.setUpdated_at(result.getString("updated_at"));
		}
		return post;
	}
	
	/**
	 * 构建User
	 */
	public static User buildUser(JSONObject result){
		User user=new User();
		if(result!=null){
			user.setEmail(result.getString("email"));
			user.setId(result.getString("id"));
			// The key is read as "isJWTOverdue" with this exact casing, and the token as lowercase
			// "jwttoken"; both must match the server's key names character for character.
			user.setIsJWTOverdue(result.getBooleanValue("isJWTOverdue"));
			user.setJwtToken(result.getString("jwttoken"));
			user.setName(result.getString("name"));
			user.setPhoto(result.getString("photo"));
			user.setStatus(result.getString("status"));
		}
		return user;
	}
	
	/**
	 * 构建category
	 */
	public static Category buildCategory(JSONObject result){
		Category category=new Category();
		if(result!=null){
			category.setId(result.getString("id"));
			category.setUrl(result.getString("url"));
			category.setTitle(result.getString("title"));
			category.setContent(result.getString("content"));
			category.setDisplay_limit(result.getString("display_limit"));
			category.setSort(result.getString("sort"));
		}
		return category;
	}
	
	/**
	 * 构建forum
	 */
	public static Forum buildForum(JSONObject result){
		Forum forum=new Forum();
		if(result!=null){
			forum.setId(result.getString("id"));
			forum.setUrl(result.getString("url"));
			forum.setCategory_id(result.getString("category_id"));
			forum.setTitle(result.getString("title"));
			forum.setContent(result.getString("content"));
			// The JSON key is "role_view" while the setter is setRolo_view; a rename on either
			// side has to keep this mapping.
			forum.setRolo_view(result.getString("role_view"));
			forum.setSort(result.getString("sort"));
		}
		return forum;
	}
	
	/**
	 * 构建Attachment
	 */
	public static Attachment buildAttachment(JSONObject result){
		Attachment attachment=new Attachment();
		if(result!=null){
			attachment.setId(result.getString("id"));
			attachment.setUrl(result.getString("url"));
			attachment.setName(result.getString("name"));
			attachment.setSize(result.getString("size"));
			attachment.setContent_url(result.getString("content_url"));
			attachment.setToken(result.getString("token"));
		}
		return attachment;
	}
	
	/**
	 * 构建Comment
	 */
	public static Comment buildComment(JSONObject result){
		Comment comment=new Comment();
		if(result!=null){
			comment.setId(result.getString("id"));
			comment.setContent(result.getString("content"));
			comment.setHtml_content(result.getString("html_content"));
			comment.setAuthor_id(result.getString("author_id"));
			comment.setAuthor_name(result.getString("author_name"));
			comment.setCreated_at(result.getString("created_at"));
			// success is set to true only when JSON was supplied, so a comment built from null
			// keeps the model's default for this flag.
			comment.setSuccess(true);
		}
		// This repeats the null guard because the attachments step sits outside the first if
		// block; a null result leaves attachments null and skips the loop.
		JSONArray attachments=result!=null?result.getJSONArray("attachments"):null;
		if(attachments!=null){
			List<Attachment> attas=new ArrayList<Attachment>();
			for(int i=0;i<attachments.size();i++){
				// A null element in the array reaches buildAttachment as null, which returns an
				// empty Attachment, so the list still holds one entry per array slot.
				JSONObject json=attachments.getJSONObject(i);
				Attachment attachment=buildAttachment(json);
				attas.add(attachment);
			}
			// The list is set only when the key exists; an empty array sets an empty list, while a
			// missing key leaves the Comment's list at its default.
			comment.setList(attas);
		}
		
		return comment;
	}
	
	/**
	 * 构建Request
	 */
	public static Request buildRequest(JSONObject result){
		Request request=new Request();
		if(result!=null){
			request.setId(result.getString("id"));
			request.setUrl(result.getString("url"));
			request.setTitle(result.getString("title"));
			request.setDescription(result.getString("description"));
			request.setType(result.getString("type"));
			request.setStatus(result.getString("status"));
			request.setPriority(result.getString("priority"));
			// The "requester_id" key goes to setRquester_id as that setter is named.
			request.setRquester_id(result.getString("requester_id"));
			request.setAssignee_id(result.getString("assignee_id"));
			request.setOrganization_id(result.getString("organization_id"));
			request.setGroup_id(result.getString("group_id"));
			request.setDue_date(result.getString("due_date"));
			request.setCreated_at(result.getString("created_at"));
			request.setUpdated_at(result.getString("updated_at"));
		}
		return request;
	}

}
