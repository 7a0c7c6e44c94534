/*
 * Models a tree of report groups stored with JPA, in which each group owns its child groups and
 * the runs filed under it. Each group keeps a dotted fullyQualifiedName built from its ancestors'
 * names. addChild, rename, moveTo and moveToRoot keep that name current by recomputing it down the
 * whole subtree. Links are set on both sides, so attaching a child or run also sets its
 * back-reference; callers should use these methods rather than the raw lists. Query methods walk
 * the tree to find groups that hold runs and pick runs by commit date.
 */
package com.zalviren.report.web.project;

import com.zalviren.report.web.run.Run;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import javax.annotation.Nullable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Version;

@Entity
public class ProjectGroup
{
    /**
     * Uses one sequence call per insert because allocationSize is 1; a group that has not been
     * saved keeps id 0.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator =
            "projectGroupSequence")
    @SequenceGenerator(name = "projectGroupSequence", sequenceName =
            "project_group_pkey_seq", allocationSize = 1)
    private long id;

    @JsonIgnore
    @Version
    private Integer version;

    /**
     * Hidden from JSON, so serializing a group walks only downward through its children and never
     * loops back up to the parent.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    private ProjectGroup parent;

    /**
     * Cascade with orphan removal means saving a group also saves new children, and a child
     * dropped from this list is deleted; deleting a group removes its whole subtree.
     */
    @OneToMany(mappedBy = "parent", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private final List<ProjectGroup> children = new ArrayList<>();

    private String name;

    private Boolean defaultGroup;

    private String fullyQualifiedName;

    private Boolean definedAsProject;

    /**
     * Deleting a group also deletes its runs through this cascade.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "projectGroup", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private final List<Run> runs = new ArrayList<>();

    @SuppressWarnings({"WeakerAccess"})
    public ProjectGroup() {
    }

    @SuppressWarnings({"WeakerAccess"})
    public ProjectGroup(final String name) {
        this();
        defaultGroup = false;
        definedAsProject = false;
        this.name = name;
        this.fullyQualifiedName = name;
    }

    /**
     * addChild on the parent sets the back-reference and recomputes names, so a child "b" of a
     * group named "a" ends up with the name "a.b".
     */
    public ProjectGroup(final String name, final ProjectGroup parent) {
        this(name);
        parent.addChild(this);
    }

    public void addChild(final ProjectGroup groupToAdd) {
        children.add(groupToAdd);
        groupToAdd.setParent(this);
        resetFullyQualifiedName();
    }

    public void addRun(final Run run) {
        runs.add(run);
        run.setProjectGroup(this);
    }

    /**
     * Matches on the short name only; a newly created child is attached but not saved here, and
     * reaches the database through the parent's cascade.
     */
    public ProjectGroup getOrCreateChild(final String name) {
        return children.stream()
                .filter(child -> child.getName().equals(name))
                .findAny()
                .orElseGet(() -> new ProjectGroup(name, this));
    }

    /**
     * Returns this group alone if it has runs. Otherwise it searches depth-first and stops
     * descending at any group with runs, so only the topmost run-holding group on each branch is
     * returned, last child first. A subtree with no runs anywhere yields an empty list.
     */
    @JsonIgnore
    public List<ProjectGroup> getChildrenWithRuns() {
        if (!getRuns().isEmpty()) {
            return List.of(this);
        }

        List<ProjectGroup> childrenWithRuns = new ArrayList<>();
        Stack<ProjectGroup> stack = new Stack<>();
        children.forEach(stack::push);
        while (!stack.isEmpty()) {
            ProjectGroup current = stack.pop();
            if (!current.getRuns().isEmpty()) {
                childrenWithRuns.add(current);
            } else {
                current.children.forEach(stack::push);
            }
        }

        return childrenWithRuns;
    }

    @JsonIgnore
    public Run getEarliestRun() {
        // Returns null when the group has no runs.
        return getRuns().stream().min(Comparator.comparing(Run::getCommitDate))
                .orElse(null);
    }

    @JsonIgnore
    @Nullable
    public Run getLastRunBeforeDate(final Instant cutoffDate) {
        // Starts from null and skips runs committed after the cutoff; a run exactly at the cutoff
        // still counts. Among the remaining runs it keeps the latest commit, keeps the
        // earlier-seen run on a tie, and returns null if none qualify.
        return getRuns().stream()
                .reduce(null, (curr, next) ->
                {
                    if (next.getCommitDate().isAfter(cutoffDate)) {
                        return curr;
                    }
                    if (curr == null ||
                            curr.getCommitDate().isBefore(next.getCommitDate())) {
                        return next;
                    }
                    return curr;
                });
    }

    public void moveTo(final ProjectGroup toGroup) {
        // Detaching first takes this group out of the old parent's children, so it is not listed
        // under two parents.
        removeParent();
        toGroup.addChild(this);
    }

    public void moveToRoot() {
        removeParent();
        resetFullyQualifiedName();
    }

    private void removeParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public void rename(final String newName) {
        this.name = newName;
        resetFullyQualifiedName();
    }

    private void removeChild(final ProjectGroup groupToRemove) {
        children.remove(groupToRemove);
        groupToRemove.setParent(null);
    }

    /**
     * Recurses through every descendant. For example, renaming "a" to "z" turns child "a.b" into
     * "z.b" and grandchild "a.b.c" into "z.b.c"; a parent whose own name is null leaves just the
     * short name.
     */
    private void resetFullyQualifiedName() {
        fullyQualifiedName = parent != null &&
                parent.getFullyQualifiedName() != null ?
                parent.getFullyQualifiedName() + "." + name : name;
        children.forEach(ProjectGroup::resetFullyQualifiedName);
    }

    public long getId() {
        return id;
    }

    public ProjectGroup getParent() {
        return parent;
    }

    private void setParent(final ProjectGroup parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public Boolean getDefaultGroup() {
        return defaultGroup;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public Boolean getDefinedAsProject() {
        return definedAsProject;
    }

    @SuppressWarnings({"WeakerAccess"})
    public void setDefinedAsProject(final Boolean definedAsProject) {
        this.definedAsProject = definedAsProject;
    }

    public List<ProjectGroup> getChildren() {
        return children;
    }

    public List<Run> getRuns() {
        return runs;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProjectGroup that = (ProjectGroup) o;
        // Identity is the database id only; name and position in the tree play no part.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
