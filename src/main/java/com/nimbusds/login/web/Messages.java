package com.nimbusds.login.web;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;

/**
 * Exposes the message source and the common resource paths to the
 * templates.
 */
@ControllerAdvice
public class Messages {
	
	
	/**
	 * The message source.
	 */
	private final MessageSource messageSource;

	
	public Messages(final MessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	
	/**
	 * Exposes this bean as "msg" so templates can call msg.get(key).
	 */
	@ModelAttribute("msg")
	public Messages messages() {
		return this;
	}


	@ModelAttribute("contextPath")
	public String contextPath(final HttpServletRequest request) {
		return request.getContextPath();
	}

	
	@ModelAttribute("imagesPath")
	public String imagesPath(final HttpServletRequest request) {
		return request.getContextPath() + "/img";
	}
	
	
	@ModelAttribute("stylesPath")
	public String stylesPath(final HttpServletRequest request) {
		return request.getContextPath() + "/css";
	}


	@ModelAttribute("scriptsPath")
	public String scriptsPath(final HttpServletRequest request) {
		return request.getContextPath() + "/js";
	}


	/**
	 * Adds the advice message and common template paths.
	 *
	 * @param model   Spring MVC {@code Model}. Must not be {@code null}.
	 * @param request Servlet request. Must not be {@code null}.
	 */
	public void addTemplateAttributes(final Model model,
					  final HttpServletRequest request) {
		// Sets the same attributes as the @ModelAttribute methods above, for callers that fill a
		// model directly.
		model.addAttribute("msg", this);
		model.addAttribute("contextPath", contextPath(request));
		model.addAttribute("imagesPath", imagesPath(request));
		model.addAttribute("stylesPath", stylesPath(request));
		model.addAttribute("scriptsPath", scriptsPath(request));
	}


	/**
	 * The key doubles as the default message, so an unknown key renders as the key instead of
	 * throwing.
	 */
	public String get(final String key) {
		return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
	}
	
	
	/**
	 * args fill the placeholders of the resolved message, using the current request locale.
	 */
	public String get(final String key, final Object... args) {
		return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
	}	
}
