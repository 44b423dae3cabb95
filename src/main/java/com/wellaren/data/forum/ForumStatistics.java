/*
 * Counters from /statistics; they are Integer rather than int, so a counter the forum leaves out
 * stays null instead of 0.
 */
package com.wellaren.data.forum;

/**
 * A forum's counters; a counter the forum does not give is null.
 */
public class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
