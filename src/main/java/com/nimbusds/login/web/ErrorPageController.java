/*
 * Renders the shared "error" template for three routes: /err/{msg} with a message encoded by
 * ErrorMessages, /err with no message, and /error, which Spring Boot uses as the error path for
 * this ErrorController. Each route first adds the common template attributes from Messages.
 */
package com.nimbusds.login.web;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.boot.webmvc.error.ErrorController;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class ErrorPageController implements ErrorController {

	private final Messages messages;

	public ErrorPageController(Messages messages) {

		this.messages = messages;
	}

	@GetMapping("/err/{msg}")
	public String errorMessage(@PathVariable String msg,
				   HttpServletRequest request,
				   Model model) {

		messages.addTemplateAttributes(model, request);
		// Reverses ErrorMessages.encode, which the dispatcher and ConsentController use when
		// building "redirect:/err/..." targets.
		model.addAttribute("errorMessage", ErrorMessages.decode(msg));
		return "error";
	}

	@GetMapping("/err")
	public String error(HttpServletRequest request, Model model) {

		messages.addTemplateAttributes(model, request);
		return "error";
	}

	/**
	 * No method is restricted, so a failed request with any HTTP method is rendered here.
	 */
	@RequestMapping("/error")
	public String errorPage(HttpServletRequest request, Model model) {

		messages.addTemplateAttributes(model, request);
		return "error";
	}
}
