// IntelliJ Platform stand-in: project.
package com.intellij.openapi.project

class Project
