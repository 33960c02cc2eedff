package com.dravilin.app.network.models

/**
 * Another version's name for an IQ skill; the other journey helpers hold the same iqSkills state
 * as SkillNode.
 */
typealias IQSkillMeta = SkillNode
