/*
 * Maintains GroupIndex, a table of ancestor/descendant group URI pairs that includes a self pair
 * for each group, together with each group's depth and indexed flag. indexGroup first recurses
 * into unindexed children, then indexes the group itself. Old ancestor links are removed from the
 * group and its subtree. Depths are shifted so the group sits at its parent's depth plus one, or
 * at 0 when it has no parent. Finally the parent and each of its ancestors are linked to the group
 * and to every descendant of the group.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.metamodel.GroupIndex;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class GroupIndexingService extends JpaBasedRepository {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	public void indexGroup(Group group) {
		// Unindexed children are indexed before this group. When this group is then linked to its
		// parent, the cross product in indexThis carries the new ancestors down to those children
		// as well.
		List<Group> groups = persister.createQuery("select g from Group g where g.parentUri =: uri and g.indexed = false ", Group.class).setParameter("uri",group.getUri()).getResultList();
		for(Group g:groups){
			indexGroup(g);
		}
		indexThis(group);
	}
	
	protected List<String> getDescendants(Group group) {
		// Self pairs are excluded, so a group with no subtree returns an empty list.
		return persister.createQuery("select gi.descendantUri from GroupIndex gi where gi.ancestorUri = :uri and gi.ancestorUri <> gi.descendantUri", String.class).setParameter("uri", group.getUri()).getResultList();
	}
	
	protected List<String> getAncestors(Group group) {
		return persister.createQuery("select gi.ancestorUri from GroupIndex gi where gi.descendantUri = :uri and gi.ancestorUri <> gi.descendantUri", String.class).setParameter("uri", group.getUri()).getResultList();
	}
	
	protected void refresh(Group group) {
		persister.refresh(group);
	}
	
	private void indexThis(Group group) {		
		// If parentUri is set but does not resolve to a stored Group, indexing stops here, and the
		// group stays unindexed with its index rows unchanged.
		Group parent = getParent(group);
		//parent has not been indexed yet, the nodes in the tree under it are index as children, so ignore this run for now
		if(group.getParentUri() != null && parent == null )
			return;
		
		//remove all old ancestors from my descendants
		 removeAllAncestorsFromMyDescendants(group);
		//remove all ancestors from myself except myself
		removeAllAncestorsFromMe(group);
		// A group at depth 3 placed under a parent at depth 1 gets -3 + 2 = -1, so it and every
		// descendant move up one level. A parentless group at depth 2 gets -2.
		int incrementBy = calculateIndexToBeIncreasedToMeAndMyDescendants(group, parent);
		//increment my descendants depth by the increment value
		incrementDepthOfMyDescendants(group, incrementBy);
		//increment my depth by the increment value
		incrementMyDepth(group, incrementBy);
		
		
		

		if(parent != null){
			//create new multiple ancestor to multiple descendant relationship
			List<String> ancestors = new ArrayList<>(getAncestors(parent));
			List<String> descendants = new ArrayList<>(getDescendants(group));
			// getAncestors and getDescendants skip self pairs, so the parent and the group are
			// added by hand. For example, 2 ancestors plus the parent, crossed with the group plus
			// 3 descendants, persists 3 × 4 = 12 rows.
			ancestors.add(parent.getUri());
			descendants.add(group.getUri());
			for (String ancestor : ancestors) {
				for (String descendant : descendants) {
					persister.persist(new GroupIndex().setAncestorUri(ancestor).setDescendantUri(descendant));			
				}
			}
		}
		
		// The self pair is created only when it is absent, so indexing a group again does not
		// duplicate it.
		if(((long) persister.createQuery("select count(gi.id) from GroupIndex gi where gi.ancestorUri = gi.descendantUri and gi.ancestorUri = :uri").setParameter("uri", group.getUri()).getSingleResult()) == 0){
			persister.persist(new GroupIndex().setAncestorUri(group.getUri()).setDescendantUri(group.getUri()));					
		}
		// indexGroup's child lookup filters on the flag set here.
		persister.merge(group.setIndexed(true));
	}

	private void incrementMyDepth(Group group, int incrementBy) {
		group.setDepth(group.getDepth()+incrementBy);
		// The group's own depth is saved separately because the bulk update touches only its
		// descendants.
		save(group);
	}

	private void incrementDepthOfMyDescendants(Group group, int incrementBy) {
		if(incrementBy == 0)
			return;
		// A bulk JPQL update bypasses the persistence context, so Group instances already loaded
		// keep their old depth.
		persister.createQuery("update Group g set g.depth = g.depth + :incrementBy where g.uri in (select gi.descendantUri from GroupIndex gi where gi.ancestorUri = :uri  and gi.ancestorUri <> gi.descendantUri)").
			setParameter("incrementBy", incrementBy).setParameter("uri", group.getUri()).executeUpdate();
	}

	private int calculateIndexToBeIncreasedToMeAndMyDescendants(Group group, Group parent) {
		int depth = group.getDepth();
		return -depth + (parent != null? parent.getDepth()+ 1 : 0);
	}

	private void removeAllAncestorsFromMe(Group group) {
		// The self pair is kept, which the count check in indexThis relies on to avoid recreating
		// it.
		persister.createQuery("delete from GroupIndex gi where gi.descendantUri = :uri  and gi.ancestorUri <> gi.descendantUri").setParameter("uri", group.getUri()).executeUpdate();
	}

	/**
	 * Deletes pairs that link any old ancestor of this group to any of its descendants. The pairs
	 * from this group down its subtree remain, so the subtree's inner structure survives the move.
	 */
	private void removeAllAncestorsFromMyDescendants(Group group) {
		//all my ancestors will be added to my descendants, so remove any old relations 
		persister.createQuery("delete from GroupIndex gi "
				+ " where gi.ancestorUri in (select gia.ancestorUri from GroupIndex gia where gia.descendantUri = :uri and gia.ancestorUri <> gia.descendantUri) and "
				+" gi.descendantUri in (select gid.descendantUri from GroupIndex gid where gid.ancestorUri = :uri and gid.ancestorUri <> gid.descendantUri)")
		.setParameter("uri", group.getUri()).executeUpdate();
	}

	
	private Group getParent(Group group) {
		//get my parent uri
		if(group.getParentUri() != null)
			return findByUri(Group.class, group.getParentUri());
		else
			return null;
	}
}
