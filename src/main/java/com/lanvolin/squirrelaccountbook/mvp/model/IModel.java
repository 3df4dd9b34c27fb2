/*
 * Empty marker interface that model interfaces such as ICategoryModel extend.
 */
package com.lanvolin.squirrelaccountbook.mvp.model;

public interface IModel {
}
